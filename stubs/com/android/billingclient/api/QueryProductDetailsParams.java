// Stand-in for the Play Billing library's QueryProductDetailsParams: the products (id and type) a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
    public static class Product
    {
        public static class Builder
        {
            private String m_ProductId;
            private String m_ProductType;

            private Builder()
            {
            }

            public Builder setProductId(String productId)
            {
                m_ProductId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                m_ProductType = productType;
                return this;
            }

            public Product build()
            {
                // A null id or type passes in this stub, but the library's build throws for
                // either.
                return new Product(m_ProductId, m_ProductType);
            }
        }

        final String productId;
        final String productType;

        private Product(String productId, String productType)
        {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }
    }

    public static class Builder
    {
        private List<Product> m_ProductList;

        private Builder()
        {
        }

        public Builder setProductList(List<Product> productList)
        {
            m_ProductList = productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            // This stub accepts a null or empty list, but the library rejects it.
            return new QueryProductDetailsParams(m_ProductList);
        }
    }

    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList)
    {
        this.productList = productList;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
