package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Play Billing 3 client's purchase (a billing service, not part of this build),
 * read from the store's JSON for the purchase.
 */
public class Purchase
{
    private final String m_originalJson;
    private final String m_signature;
    private final JSONObject m_json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        m_originalJson = jsonPurchaseInfo;
        m_signature = signature;
        m_json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId()
    {
        return m_json.optString("orderId");
    }

    public String getSku()
    {
        return m_json.optString("productId");
    }

    public String getPurchaseToken()
    {
        return m_json.optString("purchaseToken");
    }

    public String getOriginalJson()
    {
        return m_originalJson;
    }

    public String getSignature()
    {
        return m_signature;
    }

    /**
     * This stub's result holds only the list. The library's PurchasesResult also carries a
     * BillingResult and a response code.
     */
    public static class PurchasesResult
    {
        private final List<Purchase> m_purchasesList;

        PurchasesResult(List<Purchase> purchasesList)
        {
            m_purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList()
        {
            return m_purchasesList;
        }
    }
}
