/*
 * Registers a receiver for the connectivity-change broadcast and forwards each change to a
 * listener as a boolean. onReceive asks ConnectivityManager for the active network, counts a
 * network that is still connecting as connected, logs the result under the NET tag, and calls the
 * listener when one is set.
 */
package com.valravik.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    private ConnectivityListener listener;

    /**
     * Each call registers a new receiver with its own listener, so calling twice delivers every
     * change twice.
     */
    public static void register(Context context, ConnectivityListener listener) {
        ConnectivityReceiver r = new ConnectivityReceiver();
        r.listener = listener;
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(r, filter);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = false;
        // No active network gives false; a network that is still connecting already counts as
        // true.
        if(activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()){
            connected = true;
        }
        String msg = (connected) ? "connected" : "not connected";
        // The boolean is appended to the text, so the logged line reads connectedtrue or not
        // connectedfalse.
        msg = msg + connected;
        Logger.infoTagged("NET", msg);
        // An instance not created through register has no listener and only logs.
        if(listener != null) {
            listener.onConnectivityChanged(connected);
        }
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean connectivity);
    }
}
