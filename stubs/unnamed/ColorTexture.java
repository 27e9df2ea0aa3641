package unnamed;

import android.os.Looper;

/** Stand-in for the measurement main-thread check used while flags load; only the members the copies in unnamed use. */
public final class ColorTexture {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
