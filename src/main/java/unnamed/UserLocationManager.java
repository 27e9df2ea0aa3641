/*
 * Gets a single location for a caller. requestLocation registers a listener with the GPS provider
 * and the network provider, each only if enabled, and starts a timer; the first update from either
 * listener goes to the callback and stops everything. If no update arrives before the timer fires,
 * LastLocationTask stops the listeners and reports the newer of the last known locations, or null
 * if there is none. The timeout is 120 s, reduced to 30 s when the network provider is enabled.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Timer;
import java.util.TimerTask;

public class UserLocationManager {
    public LocationManager locationManager;
    /**
     * Replaced on each requestLocation call; both listeners and the timer task report to whichever
     * callback was set last.
     */
    public LocationCallback callback;
    public Timer timer;
    public long timeoutMillis;

    public abstract static class LocationCallback {
        public abstract void onLocationFound(Location location);
    }

    /**
     * Both listeners behave the same way. Only onLocationChanged acts: it passes the fix on, then
     * calls stopUpdates, which cancels the timer and removes both listeners. The other callbacks
     * only log.
     */
    public LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Logger.log(2, "UserLocationManager", "Location changed for GPS listener");
            callback.onLocationFound(location);
            stopUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log(2, "UserLocationManager", "Provider disabled for GPS listener");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log(2, "UserLocationManager", "Provider enabled for GPS listener");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log(2, "UserLocationManager", "Status changed for GPS listener");
        }
    };

    public LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Logger.log(2, "UserLocationManager", "Location changed for Network listener");
            callback.onLocationFound(location);
            stopUpdates();
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.log(2, "UserLocationManager", "Provider disabled for network listener");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.log(2, "UserLocationManager", "Provider enabled for network listener");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.log(2, "UserLocationManager", "Status changed for network listener");
        }
    };

    public boolean requestLocation(LocationCallback callback) {
        // When ServiceAvailabilityChecker.isLocationEnabled() is false, the method returns false
        // before storing or registering anything.
        if (!ServiceAvailabilityChecker.isLocationEnabled()) {
            Logger.log(6, "UserLocationManager", "gps and network are disabled");
            return false;
        }
        this.callback = callback;
        this.timeoutMillis = 120000L;
        Logger.log(2, "UserLocationManager", "We try to get Location");
        // The LocationManager is fetched from the application context once and reused by later
        // calls.
        if (locationManager == null) {
            Logger.log(2, "UserLocationManager", "Location manager is null, we get it");
            locationManager = (LocationManager) ColorcatchApplication.getAppContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        if (ServiceAvailabilityChecker.isGpsEnabled()) {
            Logger.log(2, "UserLocationManager", "GPS is enabled, we request Location update");
            try {
                // Updates are requested at intervals of at least 1000 ms and for moves of at least
                // 1 metre. A SecurityException leaves this provider unregistered, but the method
                // carries on.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
                        1, gpsListener);
            } catch (SecurityException e) {
                // location permission missing, ignored
            }
        }
        if (ServiceAvailabilityChecker.isNetworkProviderEnabled()) {
            Logger.log(2, "UserLocationManager", "Network is enabled, we request Location update");
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000,
                        1, networkListener);
            } catch (SecurityException e) {
                // location permission missing, ignored
            }
            // Example: with only GPS enabled the timeout stays at 120000 ms and is logged as
            // "120s". With the network provider enabled it is 30000 ms, logged as "30s", whether
            // or not GPS is on.
            this.timeoutMillis = 30000L;
        }

        Logger.log(2, "UserLocationManager", "Wait time is from " + timeoutMillis / 1000L + "s");
        // A new Timer is created on each call, and the method returns true even if both
        // registrations threw.
        timer = new Timer();
        timer.schedule(new LastLocationTask(), timeoutMillis);
        return true;
    }
    
    public void stopUpdates() {
        Logger.log(5, "UserLocationManager", "LocationListener have been removed");
        // Precondition: requestLocation must already have run, because timer and locationManager
        // are used here without null checks.
        timer.cancel();
        try {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
        } catch (SecurityException e) {
            // location permission missing, ignored
        }
    }


    public class LastLocationTask extends TimerTask {
        @Override
        public void run() {
            Logger.log(2, "UserLocationManager", "We get Last Known Location");
            // The listeners are removed before the last known fixes are read, so no live update
            // reaches the callback after that point. This task runs on the Timer's background
            // thread, so the callback is invoked there.
            stopUpdates();

            Location gpsLocation = null;
            Location networkLocation = null;
            try {
                Logger.log(2, "UserLocationManager", "-- for GPS");
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException e) {
                // location permission missing, ignored
            }

            try {
                Logger.log(2, "UserLocationManager", "-- for Network");
                networkLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                // location permission missing, ignored
            }

            if (gpsLocation != null && networkLocation != null) {
                Logger.log(2, "UserLocationManager", "Both location exist, get the most recent");
                // The fix with the later getTime() is chosen. When the times are equal the network
                // fix wins; for example, both at 5000 ms gives the network one.
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    Logger.log(2, "UserLocationManager", "Most recent location is the gps one");
                    callback.onLocationFound(gpsLocation);
                } else {
                    Logger.log(2, "UserLocationManager", "Most recent location is the network one");
                    callback.onLocationFound(networkLocation);
                }
                return;
            }

            // When only one fix exists, that one is reported; when neither exists, the callback
            // receives null.
            if (networkLocation != null) {
                Logger.log(2, "UserLocationManager", "Location found is the network one");
                callback.onLocationFound(networkLocation);
                return;
            }

            if (gpsLocation != null) {
                Logger.log(2, "UserLocationManager", "Location found is the gps one");
                callback.onLocationFound(gpsLocation);
                return;
            }

            Logger.log(2, "UserLocationManager", "Location found is null");
            callback.onLocationFound(null);
        }
    }
}
