/*
 * Maps a package name to a small edition number by a substring test.
 */
package unnamed;

/**
 * Store edition of the installed package: 2 for the Amazon store build, 0 otherwise.
 */
public final class PackageVersions {

    private PackageVersions() {
    }

    public static int fromPackageName(String packageName) {
        // A null name gives 0. Any name that contains the substring, anywhere and in that exact
        // case, gives 2.
        return packageName != null && packageName.contains("amazon") ? 2 : 0;
    }
}
