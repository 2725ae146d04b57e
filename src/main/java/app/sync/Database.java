package app.sync;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether an online service (the place search of the weather chooser) can be reached from a
 * screen: the screen is there and the device has a connected network.
 */
public final class Database {

    private Database() {
    }

    public static boolean isAvailable(Activity activity) {
        // A missing or finishing screen counts as unreachable, so no search starts for it.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null; a network that is only connecting does not count.
        return network != null && network.isConnected();
    }
}
