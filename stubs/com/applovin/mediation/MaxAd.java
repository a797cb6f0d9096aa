// Stand-in for AppLovin MAX's MaxAd: a loaded ad with its network, waterfall and revenue.
package com.applovin.mediation;

public class MaxAd
{
    private final String m_AdUnitId;
    private final String m_NetworkName;
    private final MaxAdWaterfallInfo m_Waterfall;
    private final double m_Revenue;
    private final String m_RevenuePrecision;

    public MaxAd(String adUnitId, String networkName, MaxAdWaterfallInfo waterfall, double revenue, String revenuePrecision)
    {
        m_AdUnitId = adUnitId;
        m_NetworkName = networkName;
        m_Waterfall = waterfall;
        m_Revenue = revenue;
        m_RevenuePrecision = revenuePrecision;
    }

    public String getAdUnitId()
    {
        return m_AdUnitId;
    }

    public String getNetworkName()
    {
        return m_NetworkName;
    }

    public MaxAdWaterfallInfo getWaterfall()
    {
        return m_Waterfall;
    }

    /**
     * Revenue of this ad's impression, in US dollars.
     */
    public double getRevenue()
    {
        return m_Revenue;
    }

    public String getRevenuePrecision()
    {
        return m_RevenuePrecision;
    }
}
