/*
 * Has one entry point, decrypt, which always throws, whatever the key or input.
 */
package unnamed;

/**
 * Decoding of the encrypted database that an install could carry in its assets. No such database
 * is shipped and no decoder is provided: a new install creates its database instead.
 */
public final class CryptoUtils {

    /**
     * Private so the class is never instantiated; callers use the static method only.
     */
    private CryptoUtils() {
    }

    public static String decrypt(String key, String encrypted) {
        throw new UnsupportedOperationException("No bundled database is shipped; it has no decoder");
    }
}
