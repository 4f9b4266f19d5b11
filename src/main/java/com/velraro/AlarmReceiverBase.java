/*
 * Turns a fired local alarm into a posted notification. onReceive reads alertBody and eventName
 * from the alarm's intent and wraps an intent for the subclass's main activity in a PendingIntent.
 * It then posts the notification, on the shared channel that getNotificationChannel creates on
 * demand at API 26 and up. Subclasses supply the activity class, the log tag and both icons.
 */
package com.velraro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

/**
 * Posts the notification of a local alarm that MainActivityBase.scheduleAlarm set; a tap opens the
 * main activity with the alarm's eventName.
 */
public abstract class AlarmReceiverBase extends BroadcastReceiver
{
    /**
     * getNotificationChannel looks this id up before creating anything, so every call after the
     * first returns the channel already registered instead of making another.
     */
    private static final String CHANNEL_ID = "alarms";

    abstract protected Class<?> getMainActivityClass();
    abstract protected String getTag();
    abstract protected int getLargeIconId();
    abstract protected int getSmallIconId();

    /**
     * The app's one notification channel, created on first use; null below API 26, which has no
     * channels.
     */
    public static NotificationChannel getNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
        if (channel == null) {
            // The channel is named after the app's label, which is the name users see for it in
            // the system's notification settings.
            channel = new NotificationChannel(CHANNEL_ID, getAppName(context), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return channel;
    }

    private static CharSequence getAppName(Context context)
    {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String alertBody = intent.getStringExtra("alertBody");
        String eventName = intent.getStringExtra("eventName");
        Log.d(getTag(), "AlarmReceiver.onReceive: " + alertBody + " " + eventName);

        Intent activityIntent = new Intent(context, getMainActivityClass());
        activityIntent.putExtra("eventName", eventName);
        // NEW_TASK is needed because a receiver's context is not an activity; with SINGLE_TOP, a
        // main activity already on top gets the intent itself rather than a second instance.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and the same target activity, FLAG_UPDATE_CURRENT keeps one
        // PendingIntent and replaces its extras with this alarm's eventName.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // getNotificationChannel is called only on the API 26+ branch, where it never returns
        // null; older builders take no channel.
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ? new Notification.Builder(context, getNotificationChannel(context).getId())
                : new Notification.Builder(context);
        builder.setContentTitle(getAppName(context))
                .setContentText(alertBody)
                .setSmallIcon(getSmallIconId())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconId()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds cast to int, so alarms posted in different
        // milliseconds get separate notifications instead of replacing one another.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
