package unnamed;

/** Stand-in for a deferred dialog-redirect action; only the members the copies in unnamed use. */
public abstract class Action {
    public abstract void execute();
}
