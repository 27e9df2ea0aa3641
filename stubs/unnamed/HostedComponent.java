package unnamed;

/** Stand-in for a measurement component bound to its host; only the members the copies in unnamed use. */
public abstract class HostedComponent {
    public final ComponentHost host;

    public HostedComponent(ComponentHost host) {
        this.host = host;
    }
}
