package unnamed;

public class ServiceTask extends ServiceComponent {

    public ServiceTask(ServiceConfig serviceConfig) {
        super(serviceConfig);
        NullChecks.checkNotNull(serviceConfig);
    }

    @Override
    public final void validate() {
        config.getComponent().validate();
    }
}
