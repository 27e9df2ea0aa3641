package unnamed;

/** Stand-in for the measurement supplier interface (shaded, obfuscated), read as get() by some copies and zza() by others; only the members the copies in unnamed use. */
public interface Provider<T> extends ValueProvider<T> {
    @Override
    default T get() {
        return zza();
    }

    default T zza() {
        return get();
    }
}
