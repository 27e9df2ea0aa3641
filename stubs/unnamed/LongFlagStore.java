package unnamed;

/** Stand-in for the generated flag value class read by FlagValueSupplierB; it holds the value set on it, 0 until then; only the members the copies in unnamed use. */
public final class LongFlagStore {
    public static long value;

    public static long currentValue() {
        return value;
    }
}
