/*
 * Action that, when executed, launches a stored intent from the host activity.
 */
package unnamed;

import android.content.Intent;

public final class StartActivityAction extends Action {
    public final Intent intent;
    public final HostActivity host;

    public StartActivityAction(Intent intent, HostActivity host, int code) {
        this.intent = intent;
        this.host = host;
    }

    @Override
    public final void execute() {
        // No intent means nothing is launched; otherwise the result comes back under request code
        // 2.
        if (this.intent != null)
            this.host.startActivityForResult(this.intent, 2);
    }
}
