/*
 * Asks ConnectivityManager for the default network and whether it is connected, using the
 * application context, so callers need no Context.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, asked of ConnectivityManager through the
 * application.
 */
public class NetworkUtil {

    public static boolean isAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) MivorioApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that counts as no
        // network.
        return info != null && info.isConnected();
    }
}
