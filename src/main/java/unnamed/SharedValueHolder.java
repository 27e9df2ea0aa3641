/*
 * Singleton ValueProvider whose get returns SeekableByteChannelS.currentValue() on each call.
 */
package unnamed;

public final class SharedValueHolder implements ValueProvider {
    public static final SharedValueHolder INSTANCE = new SharedValueHolder();

    @Override
    public final Object get() {
        Flag<Long> flags = Flags.longFlag;
        return SeekableByteChannelS.currentValue();
    }
}
