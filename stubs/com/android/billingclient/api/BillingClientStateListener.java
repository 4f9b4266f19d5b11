package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's BillingClientStateListener (a billing service, not part of this build).
 */
public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
