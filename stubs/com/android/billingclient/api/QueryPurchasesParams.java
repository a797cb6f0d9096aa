// Stand-in for the Play Billing library's QueryPurchasesParams: the product type whose owned purchases a query asks for.
package com.android.billingclient.api;

public class QueryPurchasesParams
{
    public static class Builder
    {
        private String m_ProductType;

        private Builder()
        {
        }

        public Builder setProductType(String productType)
        {
            m_ProductType = productType;
            return this;
        }

        public QueryPurchasesParams build()
        {
            return new QueryPurchasesParams(m_ProductType);
        }
    }

    final String productType;

    private QueryPurchasesParams(String productType)
    {
        this.productType = productType;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
