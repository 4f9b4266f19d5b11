package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Play Billing 3 client (a billing service, not part of this build). It answers
 * unpaid: the store lists no product and every billing flow is cancelled by the user, unless a
 * test's own call lists products (setTestProducts) or sets a paid answer or an error code
 * (setTestPurchaseAnswer). What is bought stays owned, for every client, until it is consumed.
 * Listeners are called before the call that starts them returns.
 */
public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
    }

    private static final List<SkuDetails> s_products = new ArrayList<>();
    private static final List<Purchase> s_owned = new ArrayList<>();
    private static int s_purchaseAnswer = BillingResponseCode.USER_CANCELED;
    private static String s_purchaseOrderId;
    private static int s_purchaseCount;

    /** For tests only: starts the store anew, listing these products and owning nothing. */
    public static void setTestProducts(SkuDetails... products)
    {
        s_products.clear();
        s_products.addAll(Arrays.asList(products));
        s_owned.clear();
        setTestPurchaseAnswer(BillingResponseCode.USER_CANCELED, null);
    }

    /**
     * For tests only: the response code that billing flows end in; with OK they are paid, under
     * orderId, or a well-formed order id of their own when it is null.
     */
    public static void setTestPurchaseAnswer(int responseCode, String orderId)
    {
        s_purchaseAnswer = responseCode;
        s_purchaseOrderId = orderId;
    }

    private final PurchasesUpdatedListener m_listener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener)
    {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : s_products) {
            if (product.getType().equals(params.getSkuType()) && params.getSkusList().contains(product.getSku())) {
                found.add(product);
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (s_purchaseAnswer != BillingResponseCode.OK) {
            m_listener.onPurchasesUpdated(new BillingResult(s_purchaseAnswer), null);
            return new BillingResult(BillingResponseCode.OK);
        }
        int n = ++s_purchaseCount;
        String orderId = (s_purchaseOrderId != null) ? s_purchaseOrderId : String.format("GPA.%04d-%04d-%04d-%05d", n, n, n, n);
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("orderId", orderId)
                    .put("productId", params.getSkuDetails().getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", "token-" + n)
                    .toString(), "unsigned-" + n);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        s_owned.add(purchase);
        m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : s_owned) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                s_owned.remove(purchase);
                responseCode = BillingResponseCode.OK;
                break;
            }
        }
        listener.onConsumeResponse(new BillingResult(responseCode), params.getPurchaseToken());
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        return new Purchase.PurchasesResult(new ArrayList<>(s_owned));
    }

    public static class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }
}
