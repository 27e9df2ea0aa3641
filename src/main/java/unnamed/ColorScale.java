/*
 * Stateless static helpers, apart from a shared Random, that go through the application context,
 * so they work only after the application has been created.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import java.util.Locale;
import java.util.Random;

import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Screen units, resources and numeric helpers of the app, from the application context.
 */
public final class ColorScale {

    private static final Random RANDOM = new Random();

    private ColorScale() {
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 24 dp at density 2.0 is 48 px, 5 dp at 1.5 is 7.5, rounded
        // to 8.
        return Math.round(dp * ColorcatchApplication.getAppContext().getResources().getDisplayMetrics().density);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(ColorcatchApplication.getAppContext(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(ColorcatchApplication.getAppContext(), drawableRes);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static Locale getLocale() {
        // The first locale of the current configuration, i.e. the user's preferred one.
        return ConfigurationCompat.getLocales(ColorcatchApplication.getAppContext().getResources().getConfiguration()).get(0);
    }

    public static void applyTextAppearance(Context context, TextView textView, int styleRes) {
        TextViewCompat.setTextAppearance(textView, styleRes);
    }

    public static void setBackground(View view, Drawable background) {
        ViewCompat.setBackground(view, background);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false.
            ColorcatchApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Android 13 wants receivers of other apps' broadcasts registered as exported. */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_EXPORTED exists only from API 33, so older versions use the two-argument
            // call.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static int randomIndex(int size) {
        // size must be positive, as nextInt throws IllegalArgumentException for 0 or less; the
        // result lies in 0..size-1.
        return RANDOM.nextInt(size);
    }

    public static double square(double value) {
        return value * value;
    }

    public static int clamp(int value, int min, int max) {
        // Assumes min is not above max; e.g. clamp(300, 0, 255) gives 255 and clamp(-5, 0, 255)
        // gives 0.
        return Math.max(min, Math.min(max, value));
    }

    /** An RGB channel within 0..255. */
    public static int clamp(int channel) {
        return clamp(channel, 0, 255);
    }

    /** A Lab coordinate within its range (L 0..100, a and b -128..127), to two decimals. */
    public static double normalizeLab(double value, boolean lightness) {
        double clamped = lightness ? Math.max(0, Math.min(100, value)) : Math.max(-128, Math.min(127, value));
        // Math.round rounds half up on the hundredths: 12.3456 becomes 12.35, -130 clamps to
        // -128.0 and lightness 101.2 to 100.0.
        return Math.round(clamped * 100) / 100.0;
    }

    /** Cancels an export that is still running when the delay is over. */
    public static class ExportTimeout implements Runnable {
        private final AsyncTask<?, ?, ?> task;

        public ExportTimeout(AsyncTask<?, ?, ?> task) {
            this.task = task;
        }

        @Override
        public void run() {
            // A finished task is left alone; otherwise cancel(true) also interrupts the worker
            // thread if it is running, and the task then ends in onCancelled instead of
            // onPostExecute.
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
    }
}
