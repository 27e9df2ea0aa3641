package unnamed;

import java.nio.ByteOrder;
import sun.misc.Unsafe;

/** Stand-in for the protobuf UnsafeUtil byte and boolean access through the aligned int around an address; only the members the copies in unnamed use. */
public final class UnsafeUtil {
    public static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
    private static final Unsafe UNSAFE = unsafe();

    private static Unsafe unsafe() {
        try {
            return UnsafeProvider.getUnsafe();
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    private static int getByte(Object target, long offset, int shift) {
        return (UNSAFE.getInt(target, offset & ~3L) >>> shift) & 0xFF;
    }

    private static void putByte(Object target, long offset, int shift, byte value) {
        int word = UNSAFE.getInt(target, offset & ~3L);
        UNSAFE.putInt(target, offset & ~3L, (word & ~(0xFF << shift)) | ((value & 0xFF) << shift));
    }

    public static void putByteBigEndian(Object target, long offset, byte value) {
        putByte(target, offset, (~(int) offset & 3) << 3, value);
    }

    public static void putByteLittleEndian(Object target, long offset, byte value) {
        putByte(target, offset, ((int) offset & 3) << 3, value);
    }

    public static boolean getBooleanBigEndian(Object target, long offset) {
        return getByte(target, offset, (~(int) offset & 3) << 3) != 0;
    }

    public static boolean getBooleanLittleEndian(Object target, long offset) {
        return getByte(target, offset, ((int) offset & 3) << 3) != 0;
    }

    public static void putBooleanBigEndian(Object target, long offset, boolean value) {
        putByteBigEndian(target, offset, (byte) (value ? 1 : 0));
    }

    public static void putBooleanLittleEndian(Object target, long offset, boolean value) {
        putByteLittleEndian(target, offset, (byte) (value ? 1 : 0));
    }
}
