package unnamed;

public final class Utf8Kt {
    public static final byte[] asUtf8ToByteArray(String text) {
        byte[] bytes = text.getBytes(TextCharsets.UTF_8);
        return bytes;
    }
    public static final String toUtf8String(byte[] data) {
        return new String(data, TextCharsets.UTF_8);
    }
}
