package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/** Stand-in for the Play services error button: it starts the resolution intent; only the members the copies in unnamed use. */
public final class ErrorClickListener implements View.OnClickListener {
    public final Context context;
    public final Intent intent;

    public ErrorClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("LifecycleDelegate", "Failed to start resolution intent", e);
        }
    }
}
