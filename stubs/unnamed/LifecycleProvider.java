package unnamed;

/** Stand-in for the delegate a LifecycleDelegate replays lifecycle calls to (dynamic.LifecycleDelegate, whose name the copy itself takes); only the members the copies in unnamed use. */
public interface LifecycleProvider extends com.google.android.gms.dynamic.LifecycleDelegate {
}
