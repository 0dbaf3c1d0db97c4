/*
 * Names how the device reaches the network: "NotReachable" without a connected active network,
 * "ReachableViaWiFi" on Wi-Fi, and "ReachableViaWWAN" for any other connected type.
 */
package com.valravik.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * How the device reaches the network.
 */
public class ReachabilityUtil {

    public static String getReachability(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NotReachable";
        }
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "ReachableViaWiFi" : "ReachableViaWWAN";
    }
}
