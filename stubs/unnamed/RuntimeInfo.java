package unnamed;

/** Stand-in for the generated flag value class read by DefaultSupplier; it holds the value set on it, 0 until then; only the members the copies in unnamed use. */
public final class RuntimeInfo {
    public static long value;

    public static long longValue() {
        return value;
    }
}
