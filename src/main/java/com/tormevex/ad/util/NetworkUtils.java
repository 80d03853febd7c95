/*
 * Reports whether the device has a connected active network; each getInstance call makes a new
 * instance.
 */
package com.tormevex.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private final ConnectivityManager connectivityManager;

    private NetworkUtils(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils getInstance(Context context) {
        return new NetworkUtils(context);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network, as when a test clears it, counts as offline.
        return info != null && info.isConnected();
    }
}
