package unnamed;

/** Stand-in for the measurement flag set that FlagsFactory implements; only the members the copies in unnamed use. */
public interface Flags {
    Flag<Long> longFlag = null;

    boolean isAvailable();

    boolean isPackageSideScreenEnabled();
}
