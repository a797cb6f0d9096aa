// Stand-in for AppLovin MAX's MaxAdWaterfallInfo: the waterfall (and its A/B test) that served an ad.
package com.applovin.mediation;

public class MaxAdWaterfallInfo
{
    private final String m_Name;
    private final String m_TestName;

    public MaxAdWaterfallInfo(String name, String testName)
    {
        m_Name = name;
        m_TestName = testName;
    }

    public String getName()
    {
        return m_Name;
    }

    public String getTestName()
    {
        return m_TestName;
    }
}
