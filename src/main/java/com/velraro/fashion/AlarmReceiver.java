/*
 * Fills in the app-specific hooks of AlarmReceiverBase: the main activity to open, the tag string,
 * and two mipmap ids for the large and small notification icons.
 */
package com.velraro.fashion;

import com.velraro.AlarmReceiverBase;

public class AlarmReceiver extends AlarmReceiverBase
{
    @Override
    protected Class<?> getMainActivityClass()
    {
        return MainActivity.class;
    }

    @Override
    protected String getTag()
    {
        return "Fashion";
    }

    @Override
    protected int getLargeIconId()
    {
        return R.mipmap.ic_launcher;
    }

    @Override
    protected int getSmallIconId()
    {
        return R.mipmap.ic_stat_notify;
    }
}
