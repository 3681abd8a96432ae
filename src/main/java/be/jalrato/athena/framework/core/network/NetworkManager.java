package be.jalrato.athena.framework.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

/**
 * Process-wide view on the device's connectivity. initialize must run before online().
 */
public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    private ConnectivityManager connectivityManager;

    public static NetworkManager getInstance() {
        return instance;
    }

    private NetworkManager() {}

    public void initialize(@NonNull Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                                                           .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Asked on every call, so it follows the network as it changes.
     */
    public boolean online() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
