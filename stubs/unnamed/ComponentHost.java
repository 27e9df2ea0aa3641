package unnamed;

/** Stand-in for the measurement component host, which counts its components and the initialized ones; only the members the copies in unnamed use. */
public class ComponentHost {
    public int components;
    public int initialized;

    public void registerComponent() {
        components++;
    }

    public void onComponentInitialized() {
        initialized++;
    }
}
