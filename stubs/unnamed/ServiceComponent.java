package unnamed;

/** Stand-in for a measurement component bound to its configuration; only the members the copies in unnamed use. */
public abstract class ServiceComponent {
    public final ServiceConfig config;

    public ServiceComponent(ServiceConfig config) {
        this.config = config;
    }

    public abstract void validate();
}
