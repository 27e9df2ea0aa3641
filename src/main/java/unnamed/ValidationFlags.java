/*
 * Declares two measurement validation flags, a boolean defaulting to false and a long defaulting
 * to 0. Both are created once in the static block from a factory scoped to the measurement
 * package, and isEnabled returns the boolean flag's current value.
 */
package unnamed;

/** Flags for measurement validation. */
public final class ValidationFlags implements ConditionCheck {
  public static final FlagValue<Boolean> INTERNAL_LIMITS_ENABLED;
  public static final FlagValue<Long> INTERNAL_EVENT_PARAMS_LIMIT_ID;

  @Override
  public final boolean isEnabled() {
    return INTERNAL_LIMITS_ENABLED.get();
  }

  static {
    FlagFactory flagFactory = new FlagFactory(PackageNameUtil.forPackage("com.google.android.gms.measurement"));
    INTERNAL_LIMITS_ENABLED =
        flagFactory.createBoolean("measurement.validation.internal_limits_internal_event_params", false);
    INTERNAL_EVENT_PARAMS_LIMIT_ID =
        flagFactory.createLong("measurement.id.validation.internal_limits_internal_event_params", 0L);
  }
}
