/*
 * Declares three measurement flags with their defaults, all created once in the static initializer
 * by a FlagFactory bound to the measurement package name. zza reads only the
 * redundant-engagement-removal flag.
 */
package unnamed;

public final class MeasurementFlags2 implements MeasurementFlagsProvider {
    public static final FlagValue<Boolean> EFFICIENT_ENGAGEMENT_REPORTING_ENABLED;
    public static final FlagValue<Boolean> REDUNDANT_ENGAGEMENT_REMOVAL_ENABLED;
    public static final FlagValue<Long> REDUNDANT_ENGAGEMENT_ID;

    static {
        FlagFactory factory = new FlagFactory(PackageNameUtil.forPackage("com.google.android.gms.measurement"));
        EFFICIENT_ENGAGEMENT_REPORTING_ENABLED = factory.booleanFlag("measurement.collection.efficient_engagement_reporting_enabled_2", true);
        // The default is false, so zza returns false unless the flag source supplies another
        // value.
        REDUNDANT_ENGAGEMENT_REMOVAL_ENABLED = factory.booleanFlag("measurement.collection.redundant_engagement_removal_enabled", false);
        REDUNDANT_ENGAGEMENT_ID = factory.longFlag("measurement.id.collection.redundant_engagement_removal_enabled", 0L);
    }

    @Override // unnamed.MeasurementFlagsProvider
    public final boolean zza() {
        return REDUNDANT_ENGAGEMENT_REMOVAL_ENABLED.get().booleanValue();
    }
}
