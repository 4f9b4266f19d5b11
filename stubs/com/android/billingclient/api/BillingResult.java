package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's result (a billing service, not part of this build).
 */
public class BillingResult
{
    private final int m_responseCode;

    BillingResult(int responseCode)
    {
        m_responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }
}
