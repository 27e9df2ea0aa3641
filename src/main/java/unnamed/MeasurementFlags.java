/*
 * Answers completion checks from a measurement flag: isComplete is always true, while isFailed
 * returns the persist_last_modified flag, which defaults to true.
 */
package unnamed;

public final class MeasurementFlags implements CompletionCheck {
    public static MeasurementFlag<Long> longFlag;
    public static final Flag<Boolean> PERSIST_LAST_MODIFIED_FLAG = new FlagBuilder(FlagSource.forPackage("com.google.android.gms.measurement")).withDefault("measurement.config.persist_last_modified", true);

    @Override
    public final boolean isFailed() {
        return PERSIST_LAST_MODIFIED_FLAG.get().booleanValue();
    }

    @Override
    public final boolean isComplete() {
        return true;
    }
}
