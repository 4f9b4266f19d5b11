package com.velraro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the engine, on every connectivity broadcast, whether the device is now online, by
 * MainActivityBase.isOnline.
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
    private static final String TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        NativeBridgeCallback.messageReceived(TAG, "networkConnectionChanged", MainActivityBase.isOnline(context) ? "true" : "false");
    }
}
