/*
 * Implements byte, boolean, float and double access on top of an Unsafe instance. Byte and boolean
 * calls choose the big-endian or little-endian helper in UnsafeUtil according to the platform flag
 * IS_BIG_ENDIAN. Float and double reuse the inherited int and long accessors by converting raw
 * bits.
 */
package unnamed;

import sun.misc.Unsafe;

/**
 * {@link UnsafeAccessor} that reads and writes bytes and booleans according to the platform's byte order.
 */
public final class UnsafeMemoryAccessor extends UnsafeAccessor {

	public UnsafeMemoryAccessor(Unsafe unsafe) {
		super(unsafe);
	}

	@Override
	public final void putByte(Object target, long offset, byte value) {
		// IS_BIG_ENDIAN is read on every call, and the same flag picks the helper in getBoolean
		// and putBoolean.
		if (UnsafeUtil.IS_BIG_ENDIAN) {
			UnsafeUtil.putByteBigEndian(target, offset, value);
		} else {
			UnsafeUtil.putByteLittleEndian(target, offset, value);
		}
	}

	@Override
	public final boolean getBoolean(Object target, long offset) {
		if (UnsafeUtil.IS_BIG_ENDIAN) {
			return UnsafeUtil.getBooleanBigEndian(target, offset);
		} else {
			return UnsafeUtil.getBooleanLittleEndian(target, offset);
		}
	}

	@Override
	public final void putBoolean(Object target, long offset, boolean value) {
		if (UnsafeUtil.IS_BIG_ENDIAN) {
			UnsafeUtil.putBooleanBigEndian(target, offset, value);
		} else {
			UnsafeUtil.putBooleanLittleEndian(target, offset, value);
		}
	}

	@Override
	public final double getDouble(Object target, long offset) {
		return Double.longBitsToDouble(getLong(target, offset));
	}

	@Override
	public final void putDouble(Object target, long offset, double value) {
		// doubleToLongBits keeps the exact bits of ordinary values, so a stored value reads back
		// unchanged, but it folds every NaN into one canonical pattern.
		putLong(target, offset, Double.doubleToLongBits(value));
	}

	@Override
	public final float getFloat(Object target, long offset) {
		return Float.intBitsToFloat(getInt(target, offset));
	}

	@Override
	public final void putFloat(Object target, long offset, float value) {
		putInt(target, offset, Float.floatToIntBits(value));
	}
}
