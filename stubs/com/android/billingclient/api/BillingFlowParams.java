package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing 3 client's billing flow parameters (a billing service, not part of
 * this build).
 */
public class BillingFlowParams
{
    private SkuDetails m_skuDetails;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public SkuDetails getSkuDetails()
    {
        return m_skuDetails;
    }

    public static class Builder
    {
        private final BillingFlowParams m_params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            m_params.m_skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build()
        {
            return m_params;
        }
    }
}
