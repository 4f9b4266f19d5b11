package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Plain stand-in for the Facebook SDK's app events logger (an analytics service, not part of this
 * build): it only logs the events.
 */
public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        Log.d("AppEventsLogger", "logPurchase: " + purchaseAmount + " " + currency);
    }
}
