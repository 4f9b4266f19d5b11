package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's ConsumeResponseListener (a billing service, not part of this build).
 */
public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
