/*
 * Static checks on connectivity and location through the application context, plus helpers that
 * open the matching system settings screens from an activity. A missing system service counts as
 * unavailable.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Network and location availability, and the system settings screens that turn them on.
 */
public final class ServiceAvailabilityChecker {

    private ServiceAvailabilityChecker() {
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) ColorcatchApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false.
        return info != null && info.isConnected();
    }

    /** True when connected; otherwise opens the network settings. */
    public static boolean checkNetworkEnabled(Activity activity) {
        if (isNetworkConnected()) {
            return true;
        }
        // Opens the settings and returns false at once; the caller has to check again once the
        // user comes back.
        showNetworkSettings(activity);
        return false;
    }

    public static boolean isLocationEnabled() {
        // Either the GPS or the network location provider is enough.
        return isGpsEnabled() || isNetworkProviderEnabled();
    }

    public static boolean isGpsEnabled() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isProviderEnabled(String provider) {
        LocationManager manager = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(provider);
    }

    public static void showNetworkSettings(Activity activity) {
        // Starts the system screen from the given activity; nothing here waits for a result.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void showLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
