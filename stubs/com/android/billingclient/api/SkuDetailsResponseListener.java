package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's SkuDetailsResponseListener (a billing service, not part of this build).
 */
public interface SkuDetailsResponseListener
{
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
