package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing 3 client's product query parameters (a billing service, not part
 * of this build).
 */
public class SkuDetailsParams
{
    private String m_skuType;
    private List<String> m_skusList;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public String getSkuType()
    {
        return m_skuType;
    }

    public List<String> getSkusList()
    {
        return m_skusList;
    }

    public static class Builder
    {
        private final SkuDetailsParams m_params = new SkuDetailsParams();

        public Builder setType(String skuType)
        {
            m_params.m_skuType = skuType;
            return this;
        }

        public Builder setSkusList(List<String> skusList)
        {
            m_params.m_skusList = skusList;
            return this;
        }

        /**
         * Returns the builder's single object, so later setter calls still change it. The library
         * builds a new one.
         */
        public SkuDetailsParams build()
        {
            return m_params;
        }
    }
}
