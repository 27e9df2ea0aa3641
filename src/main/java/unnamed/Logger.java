/*
 * Every overload ends in the first log method, which writes to Logcat. The reporting flag is
 * static and starts false, so nothing reaches Crashlytics until setReporting(true) is called.
 * After that, only calls with report=true are forwarded.
 */
package unnamed;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Application log: writes to android.util.Log and, once reporting is enabled, forwards the
 * messages and exceptions flagged for report to Firebase Crashlytics.
 */
public final class Logger {

    private static boolean reporting = false;

    private Logger() {
    }

    public static void setReporting(boolean enabled) {
        reporting = enabled;
    }

    public static void log(int priority, String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it is passed to
        // Log.println.
        Log.println(priority, tag, String.valueOf(message));
    }

    // Logs only when the caller's debug flag is set
    public static void log(boolean enabled, int priority, String tag, String message) {
        if (enabled) {
            log(priority, tag, message);
        }
    }

    public static void log(int priority, String tag, String message, boolean report) {
        log(priority, tag, message);
        if (report && reporting) {
            // The message is sent as "tag : message" to Crashlytics' log, not as a separate event.
            FirebaseCrashlytics.getInstance().log(tag + " : " + message);
        }
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        log(priority, tag, message, throwable, false);
    }

    public static void log(int priority, String tag, String message, Throwable throwable, boolean report) {
        // The stack trace goes into the same Logcat entry after a line break. A null throwable
        // adds an empty trace.
        log(priority, tag, message + "\n" + Log.getStackTraceString(throwable));
        if (report && reporting) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(tag + " : " + message);
            if (throwable != null) {
                // The message is logged to Crashlytics even without a throwable; an exception is
                // recorded only when one is given.
                crashlytics.recordException(throwable);
            }
        }
    }

    public static void reportException(String tag, String message, Throwable throwable, boolean report) {
        // Always uses Log.ERROR; report still depends on the global reporting flag.
        log(Log.ERROR, tag, message, throwable, report);
    }
}
