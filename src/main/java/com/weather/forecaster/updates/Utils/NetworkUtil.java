/*
 * Turns the device's network state into a short message: no usable connection, Wi-Fi, or else
 * mobile data.
 */
package com.weather.forecaster.updates.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network and one that exists but isn't connected both count as offline.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return "Not connected to Internet";
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi enabled";
        }
        // Any connected type other than Wi-Fi ends here too.
        return "Mobile data enabled";
    }
}
