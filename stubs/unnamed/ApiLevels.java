package unnamed;

import com.google.android.gms.common.util.PlatformVersion;

/** Stand-in for PlatformVersion as ServiceConnectionHolder names it; only the members the copies in unnamed use. */
public final class ApiLevels {
    public static boolean isAtLeastS() {
        return PlatformVersion.isAtLeastS();
    }
}
