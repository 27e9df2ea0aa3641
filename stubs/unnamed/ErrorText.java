package unnamed;

import android.content.Context;
import com.google.android.gms.base.R;
import com.google.android.gms.common.ConnectionResult;

/** Stand-in for the Play services error texts (the strings of play-services-base and -basement) for an availability code; only the members the copies in unnamed use. */
public final class ErrorText {
    public static String getErrorString(Context context, int code) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        switch (code) {
            case ConnectionResult.SERVICE_MISSING:
                return context.getString(R.string.common_google_play_services_install_text, appName);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return context.getString(R.string.common_google_play_services_update_text, appName);
            case ConnectionResult.SERVICE_DISABLED:
                return context.getString(R.string.common_google_play_services_enable_text, appName);
            // Any other code, SERVICE_UPDATING among them, gets the unknown-issue text here,
            // though Play services has texts of its own for several such codes.
            default:
                return context.getString(com.google.android.gms.common.R.string.common_google_play_services_unknown_issue, appName);
        }
    }

    public static String getActionString(Context context, int code) {
        switch (code) {
            case ConnectionResult.SERVICE_MISSING:
                return context.getString(R.string.common_google_play_services_install_button);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return context.getString(R.string.common_google_play_services_update_button);
            case ConnectionResult.SERVICE_DISABLED:
                return context.getString(R.string.common_google_play_services_enable_button);
            default:
                return null;
        }
    }
}
