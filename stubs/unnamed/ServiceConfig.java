package unnamed;

/** Stand-in for the measurement component configuration: the component it validates; only the members the copies in unnamed use. */
public class ServiceConfig {
    public ServiceComponent component;

    public ServiceComponent getComponent() {
        return component;
    }
}
