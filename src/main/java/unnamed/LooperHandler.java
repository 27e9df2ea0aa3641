/*
 * A Handler that runs its messages on the given Looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class LooperHandler extends Handler {
    public LooperHandler(final Looper looper) {
        super(looper);
    }
}
