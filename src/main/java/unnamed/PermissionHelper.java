/*
 * Runtime-permission helper for activities. checkAndRequestPermissions returns true at once below
 * API 23 or when at least one listed permission is already granted. Otherwise it picks a message
 * by request code and hands off to showRationaleOrRequest. That method either shows an indefinite
 * Snackbar whose action starts the request, or shows a Toast and requests straight away. The grant
 * result is not returned here; it arrives later through the activity's permission-result callback.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrito.davies_colorgram.R;
import com.google.android.material.snackbar.Snackbar;

public class PermissionHelper {

    /**
     * True on API 30 and below, where request code 107 asks for the older Bluetooth permissions
     * instead of the supplied ones.
     */
    public static boolean needsLegacyBluetoothPermissions() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.R; // 30
    }

    public static boolean isPreMarshmallow() {
        // Pre Marshmallow (API 23): no runtime permissions
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M; // 23
    }

    public static void showDismissSnackbar(View v, int messageId) {
        // The Snackbar stays until the user taps OK, and that action only dismisses it.
        Snackbar snackbar = Snackbar.make(v, messageId, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(android.R.string.ok, v1 -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Returns true only when nothing needs requesting; false means a rationale or request has
     * started, or the code was not recognised.
     */
    public static boolean checkAndRequestPermissions(final Activity activity, final View view, final String[] manifestPermissions, final int requestCode) {


        if (isPreMarshmallow()) {
            return true;
        }

        boolean hasPermissions = false;
        // A single granted entry is enough: with one permission granted and another denied, the
        // method returns true and requests nothing.
        for (String s : manifestPermissions) {
            if (ContextCompat.checkSelfPermission(activity, s)
                    == PackageManager.PERMISSION_GRANTED) {
                hasPermissions = true;
                break;
            }
        }

        // if any target permission has been granted: we are good to go
        if (hasPermissions) {
            return true;
        }

        final String[] requestPermissions;

        // request permissions
        switch (requestCode) {
            case 100: {
                showRationaleOrRequest(activity, view, manifestPermissions, 100,
                        activity.getString(R.string.permissions_camera_permission_message),
                        activity.getString(R.string.permissions_camera_permission_message));

                break;
            }
            case 101: {
                showRationaleOrRequest(activity, view, manifestPermissions, 101,
                        activity.getString(R.string.permissions_external_storage_permission_message),
                        activity.getString(R.string.permissions_external_storage_permission_message));
                break;
            }
            case 102: {
                showRationaleOrRequest(activity, view, manifestPermissions, 102,
                        activity.getString(R.string.permissions_location_permission_message),
                        activity.getString(R.string.permissions_location_permission_message));
                break;
            }
            case 103: {
                showRationaleOrRequest(activity, view, manifestPermissions, 103,
                        activity.getString(R.string.permissions_contact_permission_message),
                        activity.getString(R.string.permissions_contact_permission_message));
                break;
            }
            case 104: {
                showRationaleOrRequest(activity, view, manifestPermissions, 104,
                        activity.getString(R.string.permissions_external_storage_permission_message),
                        activity.getString(R.string.permissions_external_storage_permission_message));
                break;
            }
            case 105: {
                showRationaleOrRequest(activity, view, manifestPermissions, 105,
                        activity.getString(R.string.permissions_microphone_permission_message),
                        activity.getString(R.string.permissions_microphone_permission_message));
                break;
            }
            case 106: {
                showRationaleOrRequest(activity, view, manifestPermissions, 106,
                        activity.getString(R.string.permissions_external_storage_permission_message),
                        activity.getString(R.string.permissions_external_storage_permission_message));
                break;
            }
            case 107: {

                // On API 30 the request is for BLUETOOTH and BLUETOOTH_ADMIN whatever the caller
                // passed; on API 31 and up the caller's array is used as given.
                requestPermissions = (needsLegacyBluetoothPermissions())
                        ? new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"}
                        : manifestPermissions;

                showRationaleOrRequest(activity, view, requestPermissions, 107,
                        activity.getString(R.string.permissions_bluetooth_permission_message),
                        activity.getString(R.string.permissions_bluetooth_permission_message));
                break;
            }
        }

        // Also reached after a request has started, since the answer comes back asynchronously.
        return false;
    }

    public static void showRationaleOrRequest(Activity activity, View view, String[] manifestPermissions, int requestCode, String snackBarMessage, String toastMessage) {

        // check if the system is recommending to show some rationale about the permission
        boolean shouldShowRationale = false;
        // One permission that needs a rationale is enough to show the Snackbar for the whole set.
        for (String manifestPermission : manifestPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, manifestPermission)) {
                shouldShowRationale = true;
                break;
            }
        }

        if (shouldShowRationale) {
            Snackbar snackbar = Snackbar.make(view, snackBarMessage, Snackbar.LENGTH_INDEFINITE);
            // The request is made only when the user taps the yes action; otherwise no request is
            // made.
            snackbar.setAction(R.string.global_yes, v -> requestPermissions(activity, manifestPermissions, requestCode));
            snackbar.show();
        } else {
            // Without a rationale, the message is shown as a long Toast and the request follows at
            // once.
            Toast.makeText(view.getContext(), snackBarMessage, Toast.LENGTH_LONG).show();
            requestPermissions(activity, manifestPermissions, requestCode);
        }
    }

    public static void requestPermissions(Activity activity, String[] manifestPermissions, int requestCode) {
        // Every request passes through here, so the requestCode given is the one the result
        // callback receives.
        ActivityCompat.requestPermissions(activity, manifestPermissions, requestCode);
    }
}
