package unnamed;

/** Stand-in for the status callback base of a Play services call; only the members the copies in unnamed use. */
public abstract class StatusCallbackBase {
    public abstract void onResult(StatusResult status);
}
