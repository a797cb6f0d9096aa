// Stand-in for the Play Billing library's ProductDetails: a product the store offers; only in-app products carry a one-time price.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ProductDetails
{
    public static class OneTimePurchaseOfferDetails
    {
        private final long m_PriceAmountMicros;
        private final String m_PriceCurrencyCode;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode)
        {
            m_PriceAmountMicros = priceAmountMicros;
            m_PriceCurrencyCode = priceCurrencyCode;
        }

        /**
         * The price in US style with the currency's symbol, e.g. 1990000 USD gives "$1.99".
         */
        public String getFormattedPrice()
        {
            // This stub formats the price on the device and throws for an unknown currency code,
            // but the library returns the store's own formatted string.
            Currency currency = Currency.getInstance(m_PriceCurrencyCode);
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(currency);
            format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
            format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            return format.format(BigDecimal.valueOf(m_PriceAmountMicros, 6));
        }

        public long getPriceAmountMicros()
        {
            return m_PriceAmountMicros;
        }

        public String getPriceCurrencyCode()
        {
            return m_PriceCurrencyCode;
        }
    }

    final String productType;
    private final String m_ProductId;
    private final String m_Title;
    private final String m_Description;
    private final OneTimePurchaseOfferDetails m_OneTimeOffer;

    ProductDetails(String productId, String productType, String title, String description,
                   long priceAmountMicros, String priceCurrencyCode)
    {
        this.productType = productType;
        m_ProductId = productId;
        m_Title = title;
        m_Description = description;
        m_OneTimeOffer = BillingClient.ProductType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode) : null;
    }

    public String getProductId()
    {
        return m_ProductId;
    }

    public String getTitle()
    {
        return m_Title;
    }

    public String getDescription()
    {
        return m_Description;
    }

    /**
     * Null for subscriptions.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return m_OneTimeOffer;
    }
}
