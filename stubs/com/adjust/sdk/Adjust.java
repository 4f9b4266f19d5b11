package com.adjust.sdk;

import android.util.Log;

/**
 * Plain stand-in for the Adjust SDK (an ad attribution service, not part of this build): it only
 * logs what the app tells it.
 */
public class Adjust
{
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config)
    {
        Log.d(TAG, "onCreate: " + config.appToken + " " + config.environment);
    }

    public static void onResume()
    {
        Log.d(TAG, "onResume");
    }

    public static void onPause()
    {
        Log.d(TAG, "onPause");
    }
}
