/*
 * Tests MainActivity's in-app store against the stubbed BillingClient, whose listeners answer
 * before the call that starts them returns. Before each test, listProduct lists one product at
 * 1,99 €. setTestProducts also clears owned purchases and resets the answer to a user cancel, so
 * every test starts from the same store. Each test sets its purchase answer, sends bridge
 * messages, and checks Engine.messages and the log.
 */
package com.velraro.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
    private static final String SKU = "velraro.fashion.rubies.10";
    private static SkuDetails s_product;

    @Before
    public void listProduct() throws Exception
    {
        // price_amount_micros 1990000 divided by 1,000,000 gives the 1.99 expected from
        // appStorePrice. The price string 1,99 € is expected back without its currency sign.
        s_product = new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"inapp\",\"price\":\"1,99 €\",\"price_amount_micros\":1990000,\"price_currency_code\":\"EUR\"}");
        BillingClient.setTestProducts(s_product);
    }

    @Test
    public void pricesComeFromTheStore()
    {
        MainActivity activity = Engine.start();
        assertEquals("true", activity.obtainValue("appStoreReady"));
        assertEquals("1,99", activity.obtainValue("appStorePriceStr:" + SKU));
        assertEquals("1.99", activity.obtainValue("appStorePrice:" + SKU));
        assertEquals("EUR", activity.obtainValue("appStoreCurrency:" + SKU));
        // An unlisted sku gives n/a for its currency and 0 for its price.
        assertEquals("n/a", activity.obtainValue("appStoreCurrency:other"));
        assertEquals("0", activity.obtainValue("appStorePrice:other"));
    }

    @Test
    public void paidPurchaseIsConsumedAndReported()
    {
        // An OK answer with a given order id makes the flow pay under exactly that id.
        BillingClient.setTestPurchaseAnswer(BillingClient.BillingResponseCode.OK, "GPA.1234-5678-9012-34567");
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("launchBillingFlow", SKU);
        assertTrue(Engine.messages().contains("purchaseComplete " + SKU + ":true:GPA.1234-5678-9012-34567"));
        // The logged text starts with the price and currency, followed by the purchase JSON, which
        // begins with its orderId.
        assertTrue(Engine.logged("purchaseMessageReceived: 1.99 EUR {\"orderId\":\"GPA.1234-5678-9012-34567\""));
        // An id of the GPA.1234-5678-9012-34567 form must not be flagged.
        assertTrue(!Engine.messages().contains("invalidInAppPurchasingTokenFormat true"));
    }

    @Test
    public void failedPurchasesAreReported()
    {
        // With no answer set, the stub cancels, so the first launch gives userActionCancel. The
        // unlisted sku fails at launch, and the third launch ends in ITEM_UNAVAILABLE. The list
        // also fixes the order of the three messages.
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("launchBillingFlow", SKU);
        activity.sendNativeBridgeMessage("launchBillingFlow", "other");
        BillingClient.setTestPurchaseAnswer(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
        activity.sendNativeBridgeMessage("launchBillingFlow", SKU);
        assertEquals(Arrays.asList("userActionCancel n/a:USER_CANCELED:billingResponseUserCanceled",
                "purchaseError n/a:launchBillingFlow error",
                "purchaseError n/a:ITEM_UNAVAILABLE:billingResponseItemUnavailable"), Engine.messages());
    }

    @Test
    public void malformedOrderIdIsFlagged()
    {
        // Unlike the GPA.1234-5678-9012-34567 form, this short id must produce
        // invalidInAppPurchasingTokenFormat true.
        BillingClient.setTestPurchaseAnswer(BillingClient.BillingResponseCode.OK, "GPA.12-34");
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("launchBillingFlow", SKU);
        assertTrue(Engine.messages().contains("invalidInAppPurchasingTokenFormat true"));
    }

    @Test
    public void unconsumedPurchaseIsRestored()
    {
        // A null order id lets the stub build its own: GPA. followed by the purchase count in
        // groups of 4, 4, 4 and 5 digits.
        BillingClient.setTestPurchaseAnswer(BillingClient.BillingResponseCode.OK, null);
        MainActivity activity = Engine.start();
        // Bought through another client whose listener drops it, as when the app died mid-purchase.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build()
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(s_product).build());
        // The purchase stays in the stub's shared owned list, so the restore query finds it and
        // reports it as purchaseRestored.
        activity.sendNativeBridgeMessage("restoreInterrupedPurshases", "");
        assertTrue(Engine.messages().get(0).matches("purchaseRestored " + SKU.replace(".", "\\.") + ":true:GPA\\.\\d{4}-\\d{4}-\\d{4}-\\d{5}"));
        // The stub holds no purchase with this token, so consuming fails. purchaseComplete then
        // carries false and the order id, which is the third colon field of the restored message.
        activity.nordcurrentConsumePurchase(SKU, "token-gone", true);
        assertTrue(Engine.messages().contains("purchaseComplete " + SKU + ":false:" + Engine.messages().get(0).split(":")[2]));
    }

    @Test
    public void storePageOpensTheMarket()
    {
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("openStorePage", "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Skips other started activities until it finds the ACTION_VIEW one carrying the market
        // link.
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.velraro.fashion", started.getDataString());
    }

    @Test
    public void storeVersionOfflineFails() throws Exception
    {
        MainActivity activity = Engine.start();
        activity.sendNativeBridgeMessage("getAppStoreVersionAsync", "");
        // Sleeps up to 200 times at 100 ms and idles the main looper each time, so an answer from
        // a background thread can post back. Offline, the only message expected is the failure.
        for (int i = 0; i < 200 && Engine.messages().isEmpty(); ++i) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("appStoreVersionAsyncFailed "), Engine.messages());
    }
}
