// Stand-in for AppLovin MAX's MaxError: why a load or a display failed.
package com.applovin.mediation;

public class MaxError
{
    private final int m_Code;
    private final String m_Message;
    private final MaxAdWaterfallInfo m_Waterfall;

    public MaxError(int code, String message, MaxAdWaterfallInfo waterfall)
    {
        m_Code = code;
        m_Message = message;
        m_Waterfall = waterfall;
    }

    public int getCode()
    {
        return m_Code;
    }

    public String getMessage()
    {
        return m_Message;
    }

    /**
     * The waterfall that was tried, or null when none was reached.
     */
    public MaxAdWaterfallInfo getWaterfall()
    {
        return m_Waterfall;
    }
}
