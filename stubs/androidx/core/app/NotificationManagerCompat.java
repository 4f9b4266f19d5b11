package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Stand-in for androidx's NotificationManagerCompat (not served here): hands on to the platform's
 * NotificationManager.
 */
public class NotificationManagerCompat
{
    private final NotificationManager m_notificationManager;

    private NotificationManagerCompat(Context context)
    {
        m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context)
    {
        return new NotificationManagerCompat(context);
    }

    /**
     * Before API 24 the platform has no such switch, so notifications count as enabled.
     */
    public boolean areNotificationsEnabled()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || m_notificationManager.areNotificationsEnabled();
    }
}
