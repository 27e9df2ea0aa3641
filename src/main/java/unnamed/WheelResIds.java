/*
 * Holds two fixed integer ids, wheel_bg and wheel_val, as compile-time constants.
 */
package unnamed;

public final class WheelResIds {
    public static final int wheel_bg = 2131231202;
    public static final int wheel_val = 2131231203;
}
