/*
 * One lazily created receiver turns connectivity broadcasts into bus events. isConnected and
 * getType read the active network afresh on each call, using the context from GB.getCallBack().
 */
package com.up366.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.up366.common.bus.NetStatusChangeEvent;
import com.up366.common.global.GB;

/**
 * Connectivity of the device; detect() starts posting NetStatusChangeEvent on every change.
 */
public class NetworkStatus {

    public static final int NETTYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    /**
     * Null until detect first runs; after that it is the guard that stops a second registration.
     */
    private static BroadcastReceiver receiver;

    public static synchronized void detect(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The event has no fields, so subscribers learn the new state from isConnected or
                // getType.
                EventBusUtils.post(new NetStatusChangeEvent());
            }
        };
        // Registering on the application context keeps the receiver independent of the calling
        // activity; nothing in this class unregisters it.
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager type of the active network, -1 when there is none.
     */
    public static int getType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) GB.getCallBack().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
