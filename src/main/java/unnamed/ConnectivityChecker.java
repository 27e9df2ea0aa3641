package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A network checker that uses the Android connectivity manager.
 */
public final class ConnectivityChecker extends BaseNetworkChecker {

    // ---------- constructor methods -----------------------------------------------------------

    /**
     * Constructor with a network context that provides a context to this network checker.
     *
     * @param context context to be used.
     */
    public ConnectivityChecker(final NetworkContext context) {
        super(context);
    }

    /**
     * This checker never marks the network as required.
     */
    @Override
    public final boolean isNetworkRequired() {
        return false;
    }

    // ---------- public methods ----------------------------------------------------------------

    public final boolean isNetworkAvailable() {

        // Make sure the checker is initialized.
        checkInitialized();

        // Retrieve the connectivity manager instance.
        NetworkInfo activeNetwork = null;
        // The manager may be null, and reading the active network may throw SecurityException when
        // the network state permission is missing; both cases report no network.
        final ConnectivityManager connManager = (ConnectivityManager) host.getContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            try {
                activeNetwork = connManager.getActiveNetworkInfo();
            } catch (final SecurityException se) {
                // Ignored: the network state permission may be missing.
            }
        }

        // Return True if connected.
        final boolean isAvailable = activeNetwork != null && activeNetwork.isConnected();
        return isAvailable;
    }
}
