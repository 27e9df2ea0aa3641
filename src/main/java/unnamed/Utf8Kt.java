/*
 * Converts between strings and byte arrays using UTF-8 in both directions.
 */
package unnamed;

import kotlin.text.Charsets;

public final class Utf8Kt {
    public static final byte[] asUtf8ToByteArray(String text) {
        byte[] bytes = text.getBytes(Charsets.UTF_8);
        return bytes;
    }
    public static final String toUtf8String(byte[] data) {
        // Malformed byte sequences are replaced rather than raising an error.
        return new String(data, Charsets.UTF_8);
    }
}
