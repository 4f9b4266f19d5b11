/*
 * Starts the real MainActivity under Robolectric through Engine.start and checks what the host
 * side does. That covers window setup, the values obtainValue answers, connectivity reports, alarm
 * scheduling and cancelling through sendNativeBridgeMessage, and the notification that
 * AlarmReceiver posts when an alarm fires. Messages sent to the engine are read back from the log
 * with Engine.messages and Engine.logged.
 */
package com.velraro.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.velraro.AlarmReceiverBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    @Test
    public void startsFullscreenWithoutTitleAndStartsAdjust()
    {
        MainActivity activity = Engine.start();
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The short-edges cutout mode lets the fullscreen window draw into a display cutout along
        // the short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        // The Adjust app token appears in a log line written during onCreate.
        assertTrue(Engine.logged("onCreate: YOUR_ADJUST_APP_TOKEN"));
    }

    @Test
    public void answersDeviceFacts()
    {
        MainActivity activity = Engine.start();
        assertEquals("1.0", activity.obtainValue("versionName"));
        assertEquals("1", activity.obtainValue("versionCode"));
        // The SDK level these tests run at.
        assertEquals("35", activity.obtainValue("osSdk"));
        assertEquals("false", activity.obtainValue("hasTopNotch"));
        // An unknown key answers an empty string rather than null.
        assertEquals("", activity.obtainValue("noSuchKey"));
        // The three-letter language code is expected to come back unchanged.
        Locale.setDefault(new Locale("fil"));
        assertEquals("fil", activity.obtainValue("deviceLang"));
    }

    @Test
    public void safeAreaWithoutCutoutIsZero()
    {
        assertEquals("0,0,0,0", Engine.start().obtainValue("safeArea"));
    }

    @Test
    public void tellsTheEngineWhenConnectivityChanges()
    {
        MainActivity activity = Engine.start();
        assertEquals("true", activity.obtainValue("isNetEnabled"));
        // With no active network, isOnline reports false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to ConnectivityReceiver, which sends
        // networkConnectionChanged to the engine.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", activity.obtainValue("isNetEnabled"));
        assertTrue(Engine.messages().contains("networkConnectionChanged false"));
    }

    @Test
    public void rootCheckReadsTestKeys()
    {
        MainActivity activity = Engine.start();
        // ShadowBuild changes Build.TAGS; "false" here also needs none of the su paths to exist in
        // the test file system.
        ShadowBuild.setTags("release-keys");
        assertEquals("false", activity.obtainValue("jbTest"));
        ShadowBuild.setTags("test-keys");
        assertEquals("true", activity.obtainValue("jbTest"));
    }

    @Test
    public void notificationsOffWhenTheChannelIsOff()
    {
        MainActivity activity = Engine.start();
        assertEquals("true", activity.obtainValue("isNotificationEnabled"));
        // A channel set to IMPORTANCE_NONE has been turned off, so notifications count as disabled
        // even though the app may post.
        AlarmReceiverBase.getNotificationChannel(activity).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertEquals("false", activity.obtainValue("isNotificationEnabled"));
    }

    @Test
    public void schedulesAndCancelsAlarms()
    {
        MainActivity activity = Engine.start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The "~~json~~" prefix marks the payload as a JSON object carrying the trigger time, the
        // notification text and the eventName.
        activity.sendNativeBridgeMessage("scheduleAlarm", "~~json~~{\"timeMillis\":4102444800000,\"alertBody\":\"Open\",\"eventName\":\"shop\"}");
        activity.sendNativeBridgeMessage("scheduleAlarm", "~~json~~{\"timeMillis\":4102448400000,\"alertBody\":\"Later\",\"eventName\":\"later\"}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(4102444800000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
        // cancelAlarm takes the alarm's trigger time as its payload; only the later alarm is left.
        activity.sendNativeBridgeMessage("cancelAlarm", "4102444800000");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(4102448400000L, alarms.getNextScheduledAlarm().getTriggerAtMs());
        // An empty payload is enough to cancel every scheduled alarm.
        activity.sendNativeBridgeMessage("cancelAllAlarms", "");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsANotificationThatOpensTheGame()
    {
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("scheduleAlarm", "~~json~~{\"timeMillis\":4102444800000,\"alertBody\":\"Open\",\"eventName\":\"shop\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The intent saved in the alarm's PendingIntent is what the alarm would deliver, so
        // passing it to onReceive acts as the alarm firing.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        new AlarmReceiver().onReceive(activity, fired);

        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Open", notification.extras.getString(Notification.EXTRA_TEXT));
        // The title is the app's label.
        assertEquals("Fashion", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(AlarmReceiverBase.getNotificationChannel(activity).getId(), notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("shop", tap.getStringExtra("eventName"));
        // Posting the notification leaves the running activity open.
        assertFalse(activity.isFinishing());
    }
}
