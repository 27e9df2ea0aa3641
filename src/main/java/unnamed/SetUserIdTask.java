package unnamed;

public final class SetUserIdTask extends MeasurementTask {
    public final String userId;
    public final MeasurementClient owner;

    public SetUserIdTask (MeasurementClient eventLoggerImplNew , String userId) {
        super (eventLoggerImplNew , true);
        this.owner = eventLoggerImplNew;
        this.userId = userId;
    }

    @Override
    public void execute () {
        Checks.checkNotNull (MeasurementClient.getService (owner)).setUserId (userId , timestamp);
    }
}
