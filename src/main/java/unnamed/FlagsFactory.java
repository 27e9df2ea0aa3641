/*
 * Defines one boolean flag, measurement.service.refactor.package_side_screen, passing true to
 * defineBoolean and using the authority taken from the measurement package name. isAvailable
 * always returns true, and isPackageSideScreenEnabled reads the flag's current value.
 */
package unnamed;

public final class FlagsFactory implements Flags {
    public static final FlagValue<Boolean> sidescreenFlag = (new FlagFactory(PackageNameUtil.getAuthority("com.google.android.gms.measurement"))).build().defineBoolean("measurement.service.refactor.package_side_screen", true);

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isPackageSideScreenEnabled() {
        return sidescreenFlag.get().booleanValue();
    }
}
