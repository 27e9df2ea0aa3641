package unnamed;

public final class HealthDataTask extends ClientTask {
    public final Object data;
    public final AnalyticsClient client;
    public final String message;

    /**
     * Of the extra arguments only message and arg1 are stored; flag, level, arg2 and arg3 are
     * ignored.
     */
    public HealthDataTask(AnalyticsClient client, boolean flag, int level, String message, Object arg1, Object arg2, Object arg3) {
        super(client, false);
        this.client = client;
        this.message = message;
        this.data = arg1;
    }

    @Override
    public final void endExposure() {
        // The level is always logged as 5, whatever was passed; the two remaining slots are
        // wrapped nulls.
        Guards.checkNotNull(AnalyticsClient.getService(this.client))
                .logHealthData(5, this.message, Wrappers.wrap(this.data), Wrappers.wrap(null), Wrappers.wrap(null));
    }
}
