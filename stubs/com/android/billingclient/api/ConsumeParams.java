// Stand-in for the Play Billing library's ConsumeParams: the purchase token to consume.
package com.android.billingclient.api;

public class ConsumeParams
{
    public static class Builder
    {
        private String m_PurchaseToken;

        private Builder()
        {
        }

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_PurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build()
        {
            // A null token passes in this stub, but the library's build throws for it.
            return new ConsumeParams(m_PurchaseToken);
        }
    }

    final String purchaseToken;

    private ConsumeParams(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
