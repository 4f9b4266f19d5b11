/*
 * Starts Adjust in production mode when the process starts, using the token the subclass supplies.
 * It then registers lifecycle callbacks, so that every activity's resume and pause reach Adjust
 * without any code in the activities themselves.
 */
package com.velraro;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * Starts Adjust with the app's token and keeps its session in step with the activities.
 */
public abstract class ApplicationBase extends Application
{
    abstract protected String getAdjustAppToken();

    @Override
    public void onCreate()
    {
        super.onCreate();
        Adjust.onCreate(new AdjustConfig(this, getAdjustAppToken(), AdjustConfig.ENVIRONMENT_PRODUCTION));
        // Only resume and pause matter for Adjust's session tracking; the other five callbacks are
        // required by the interface and do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }
            @Override public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }
}
