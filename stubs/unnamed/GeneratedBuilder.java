package unnamed;

/** Stand-in for the protobuf-lite GeneratedMessageLite.Builder of the measurement messages; only the members the copies in unnamed use. */
public abstract class GeneratedBuilder<M extends GeneratedMessage<M, B>, B extends GeneratedBuilder<M, B>> {
    public final M defaultInstance;
    public M instance;
    public boolean isBuilt;

    public GeneratedBuilder(M defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = (M) defaultInstance.dispatchMethod(4, null, null);
    }

    public M build() {
        isBuilt = true;
        return instance;
    }

    public void copyOnWrite() {
        // Each call swaps in an empty message and drops what was set, while protobuf-lite copies
        // the built message's fields into the fresh instance, and only after build.
        instance = (M) defaultInstance.dispatchMethod(4, null, null);
    }
}
