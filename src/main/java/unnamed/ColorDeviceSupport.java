/*
 * Reads a boolean resource on every call through the application context, so the answer comes from
 * the resources built into this variant.
 */
package unnamed;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.davies_colorgram.R;

/**
 * Whether this flavour of the app supports the colour measuring device (bool has_nano).
 */
public class ColorDeviceSupport {
    public static boolean isAvailable() {
        return ColorcatchApplication.getAppContext().getResources().getBoolean(R.bool.has_nano);
    }
}
