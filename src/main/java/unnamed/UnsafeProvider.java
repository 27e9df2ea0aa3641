/*
 * Finds the sun.misc.Unsafe singleton by type rather than by field name and can run as a
 * privileged action.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeProvider implements PrivilegedExceptionAction {
    public static final Unsafe getUnsafe() throws IllegalAccessException {
        Field[] fields = Unsafe.class.getDeclaredFields();

        // Each declared field is opened and read as static; the first whose value is an Unsafe is
        // returned.
        for(Field field : fields) {
            field.setAccessible(true);
            Object value = field.get(null);
            if (Unsafe.class.isInstance(value)) {
                return (Unsafe) Unsafe.class.cast(value);
            }
        }

        // Reached only when no field held an Unsafe.
        return null;
    }

    @Override
    public final Object run() throws IllegalAccessException {
        // Lets AccessController.doPrivileged run the lookup.
        return getUnsafe();
    }
}
