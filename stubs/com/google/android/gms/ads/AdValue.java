// Stand-in for Google Mobile Ads' AdValue: the revenue of one paid event, in micros of a currency.
package com.google.android.gms.ads;

public class AdValue
{
    private final int m_PrecisionType;
    private final String m_CurrencyCode;
    private final long m_ValueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros)
    {
        m_PrecisionType = precisionType;
        m_CurrencyCode = currencyCode;
        m_ValueMicros = valueMicros;
    }

    public String getCurrencyCode()
    {
        return m_CurrencyCode;
    }

    public int getPrecisionType()
    {
        return m_PrecisionType;
    }

    public long getValueMicros()
    {
        return m_ValueMicros;
    }
}
