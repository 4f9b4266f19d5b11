/*
 * Specializes the Google-purchasing main activity for this app: it sets the sign-in theme at class
 * load, names the tag and alarm receiver, starts no expansion download, and offers one SKU.
 */
package com.velraro.fashion;

import com.velraro.FirebaseAuthHelper;
import com.velraro.MainActivityGooglePurchasing;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends MainActivityGooglePurchasing
{
    /**
     * Runs once on class load, so the theme id is set before any instance exists.
     */
    static
    {
        FirebaseAuthHelper.s_themeId = R.style.FirebaseUIAuthTheme;
    }

    @Override
    protected String getTag()
    {
        return "Fashion";
    }

    @Override
    protected void startDownloadingApkExpansionIfRequired(){}

    @Override
    protected Class<?> getAlarmReceiverClass()
    {
        return AlarmReceiver.class;
    }

    @Override
    protected List<String> buildSkuList()
    {
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add("velraro.fashion.rubies.10");
        return skuList;
    }
}
