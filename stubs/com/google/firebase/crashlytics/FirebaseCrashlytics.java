package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Plain stand-in for Firebase Crashlytics (a crash reporting service, not part of this build): it
 * only logs what the app tells it.
 */
public class FirebaseCrashlytics
{
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics s_instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return s_instance;
    }

    public void log(String message)
    {
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, String value)
    {
        Log.d(TAG, key + " = " + value);
    }
}
