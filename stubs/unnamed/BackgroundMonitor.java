package unnamed;

/** Stand-in for BackgroundDetector and its listener interface; only the members the copies in unnamed use. */
public class BackgroundMonitor {
    public interface BackgroundListener {
        void onBackgroundStateChanged(boolean isBackground);
    }
}
