package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's PurchasesUpdatedListener (a billing service, not part of this build).
 */
public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
