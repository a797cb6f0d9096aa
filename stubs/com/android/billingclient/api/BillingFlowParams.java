// Stand-in for the Play Billing library's BillingFlowParams: the products a billing flow offers to buy.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
    public static class ProductDetailsParams
    {
        public static class Builder
        {
            private ProductDetails m_ProductDetails;

            private Builder()
            {
            }

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_ProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                // Null product details pass in this stub, but the library's build throws for them.
                return new ProductDetailsParams(m_ProductDetails);
            }
        }

        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails)
        {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }
    }

    public static class Builder
    {
        private List<ProductDetailsParams> m_ProductDetailsParamsList;

        private Builder()
        {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            m_ProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build()
        {
            // This stub accepts a null or empty list, but the library's build throws.
            return new BillingFlowParams(m_ProductDetailsParamsList);
        }
    }

    final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList)
    {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
