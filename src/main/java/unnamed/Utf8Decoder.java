/*
 * Static helpers that turn UTF-8 sequences of 2, 3 or 4 signed bytes into UTF-16 chars at a given
 * index of an output array, throwing the zzkh from zzkh.c() on malformed input.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzkh;

public final class Utf8Decoder {
    public static void decode2Bytes(byte byte1, byte byte2, char[] out, int index) throws zzkh {
        // Lead bytes below -62 (0xC2) would encode values under 0x80, so they are rejected. For
        // example, 0xC3 0xA9 gives (3 << 6) | 0x29 = 0xE9.
        if (byte1 < -62 || Utf8Decoder.isNotTrailingByte(byte2)) {
            throw zzkh.c();
        } else {
            out[index] = (char)((byte1 & 31) << 6 | byte2 & 63);
        }
    }

    public static void decode3Bytes(byte byte1, byte byte2, byte byte3, char[] out, int index) throws zzkh {
        // After a lead byte of E0 the second byte must be at least -96 (0xA0), and after ED it
        // must be below that; this rules out overlong forms and surrogate code points.
        if (!Utf8Decoder.isNotTrailingByte(byte2)
                && (byte1 != -32 || byte2 >= -96)
                && (byte1 != -19 || byte2 < -96)
                && !Utf8Decoder.isNotTrailingByte(byte3)) {
            out[index] = (char)((byte1 & 15) << 12 | (byte2 & 63) << 6 | byte3 & 63);
        } else {
            throw zzkh.c();
        }
    }

    public static void decode4Bytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] out, int index) throws zzkh {
        // The shifted sum stays within 0 to 2^30 - 1 only when the decoded code point lies between
        // 0x10000 and 0x10FFFF.
        if (!Utf8Decoder.isNotTrailingByte(byte2)
                && (byte1 << 28) + (byte2 + 112) >> 30 == 0
                && !Utf8Decoder.isNotTrailingByte(byte3)
                && !Utf8Decoder.isNotTrailingByte(byte4)) {
            int codePoint = (byte1 & 7) << 18 | (byte2 & 63) << 12 | (byte3 & 63) << 6 | byte4 & 63;
            // split the code point into a high and a low surrogate
            out[index] = (char)((codePoint >>> 10) + 55232);
            out[index + 1] = (char)(codePoint & 1023 | 56320);
        } else {
            throw zzkh.c();
        }
    }

    public static boolean isNotTrailingByte(byte value) {
        boolean result;
        // Continuation bytes run from 0x80 to 0xBF, which as signed bytes are -128 to -65.
        if (value > -65) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    public static boolean isAscii(byte value) {
        boolean result;
        if (value >= 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
