/*
 * Static helpers that read and write the app's default SharedPreferences. Each getter checks that
 * the key exists before reading and otherwise returns the caller's default. Each putter and remove
 * call commits synchronously and returns the commit result.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

public class PrefsUtils {
    /**
     * Fetched once when the class loads, so ColorcatchApplication must already have an app context
     * by then.
     */
    public final static SharedPreferences PREFS =
            PreferenceManager.getDefaultSharedPreferences(ColorcatchApplication.getAppContext());

    public static String getString(String pKey, String pDefault) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        if (contains(pKey)) {
            return PREFS.getString(pKey, pDefault);
        } else {
            return pDefault;
        }
    }

    public static int getInt(String pKey, int pDefault) {
        if (contains(pKey)) {
            // The default is passed again here but is not used, since the key is known to exist.
            int intValue = PREFS.getInt(pKey, pDefault);
            // The message is built before Logger.log is called, whatever its first argument.
            Logger.log(false, Log.DEBUG, "PrefsUtils", "SharedPreferences contains key "
                    + pKey
                    + " - int value = "
                    + intValue);
            return intValue;
        } else {
            Logger.log(false, Log.DEBUG, "PrefsUtils", "SharedPreferences does not contain key "
                    + pKey
                    + " - def value = "
                    + pDefault);
            return pDefault;
        }
    }

    public static boolean getBoolean(String pKey, boolean pDefault) {
        if (contains(pKey)) {
            return PREFS.getBoolean(pKey, pDefault);
        } else {
            return pDefault;
        }
    }

    public static boolean putInt(String pKey, int pValue) {
        Logger.log(false, Log.DEBUG, "PrefsUtils", "We save value " + pValue + " for key " + pKey);
        // commit blocks until the write is done, so calling this on the main thread waits for
        // disk.
        return PREFS.edit().putInt(pKey, pValue).commit();
    }

    public static boolean putBoolean(String pKey, boolean pValue) {
        return PREFS.edit().putBoolean(pKey, pValue).commit();
    }

    public static boolean putString(String pKey, String pValue) {
        return PREFS.edit().putString(pKey, pValue).commit();
    }

    public static boolean remove(String pKey) {
        // Removing a missing key still commits and normally returns true.
        return PREFS.edit().remove(pKey).commit();
    }

    public static boolean contains(String pKey) {
        return PREFS.contains(pKey);
    }
}
