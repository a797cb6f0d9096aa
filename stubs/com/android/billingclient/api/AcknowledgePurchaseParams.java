// Stand-in for the Play Billing library's AcknowledgePurchaseParams: the purchase token to acknowledge.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams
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

        public AcknowledgePurchaseParams build()
        {
            // A null token is kept; the library's build throws IllegalArgumentException instead.
            return new AcknowledgePurchaseParams(m_PurchaseToken);
        }
    }

    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken)
    {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }
}
