package com.velraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine, on every connectivity broadcast, whether the device is now online, by the same
 * test as MainActivityBase.isOnline.
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
    private static final String TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean online = netInfo != null && netInfo.isConnectedOrConnecting();
        NativeBridgeCallback.messageReceived(TAG, "networkConnectionChanged", online ? "true" : "false");
    }
}
