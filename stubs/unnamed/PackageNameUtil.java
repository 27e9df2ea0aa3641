package unnamed;

import android.net.Uri;

/** Stand-in for the phenotype configuration URI of a package (obfuscated in play-services-measurement); only the members the copies in unnamed use. */
public final class PackageNameUtil {
    public static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }

    public static Uri getAuthority(String packageName) {
        return forPackage(packageName);
    }
}
