package unnamed;

import android.net.Uri;

/** Stand-in for the phenotype configuration URI of a package as MeasurementFlags names it; only the members the copies in unnamed use. */
public final class FlagSource {
    public static Uri forPackage(String packageName) {
        return PackageNameUtil.forPackage(packageName);
    }
}
