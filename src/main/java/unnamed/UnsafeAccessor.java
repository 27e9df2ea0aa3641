/*
 * Wraps a sun.misc.Unsafe instance so raw field and array memory can be read and written through
 * final delegating methods for int, long and object values. Subclasses supply boolean, double and
 * float reads plus boolean, byte, double and float writes. The long offset arguments are expected
 * to come from objectFieldOffset for fields, or from arrayBaseOffset plus index times
 * arrayIndexScale for array elements.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
 * Thin wrapper around {@link Unsafe}; the primitive accessors that are not
 * delegated here are left to subclasses.
 */
public abstract class UnsafeAccessor {

    public final Unsafe unsafe;


    /**
     * Stores the instance as given; every delegating method calls it directly, so a null here
     * fails with NullPointerException on first use.
     */
    public UnsafeAccessor(final Unsafe unsafe) {
        this.unsafe = unsafe;
    }


    // --- Array base stuff

    public final int arrayBaseOffset(final Class<?> theClass) {
        // Element i of an array of this class sits at arrayBaseOffset plus i times
        // arrayIndexScale, e.g. base 16 and scale 4 put element 3 at offset 28.
        return unsafe.arrayBaseOffset(theClass);
    }


    public final int arrayIndexScale(final Class<?> theClass) {
        return unsafe.arrayIndexScale(theClass);
    }


    // GETTERS


    public final int getInt(final Object theObject, final long theLong) {
        return unsafe.getInt(theObject, theLong);
    }


    public final long getLong(final Object theObject, final long theLong) {
        return unsafe.getLong(theObject, theLong);
    }


    public final long objectFieldOffset(final Field theField) {
        return unsafe.objectFieldOffset(theField);
    }


    public final Object getObject(final Object theObject, final long theLong) {
        return unsafe.getObject(theObject, theLong);
    }


    // PUTTERS

    public final void putInt(final Object theObject, final long theLong, final int theInt) {
        unsafe.putInt(theObject, theLong, theInt);
    }


    public final void putLong(final Object theObject, final long theLong, final long theLong2) {
        unsafe.putLong(theObject, theLong, theLong2);
    }


    public final void putObject(final Object theObject, final long theLong, final Object theObject2) {
        unsafe.putObject(theObject, theLong, theObject2);
    }


    // GETTERS
    public abstract boolean getBoolean(final Object theObject, final long theLong);


    public abstract double getDouble(final Object theObject, final long theLong);


    public abstract float getFloat(final Object theObject, final long theLong);


    // PUTTERS
    public abstract void putBoolean(final Object theObject, final long theLong, final boolean value);


    public abstract void putByte(final Object theObject, final long theLong, final byte value);


    public abstract void putDouble(final Object theObject, final long theLong, final double value);


    public abstract void putFloat(final Object theObject, final long theLong, final float value);

}
