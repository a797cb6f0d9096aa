// Stand-in for Meta Audience Network's AdSettings: keeps the data processing options it is given.
package com.facebook.ads;

public class AdSettings
{
    private static String[] s_DataProcessingOptions = null;

    private AdSettings()
    {
    }

    public static synchronized void setDataProcessingOptions(String[] dataProcessingOptions)
    {
        s_DataProcessingOptions = (dataProcessingOptions == null) ? null : dataProcessingOptions.clone();
    }

    // ***********************************************************************************
    // Test hooks

    /**
     * A copy of the options last set (empty when cleared), or null when never set.
     */
    public static synchronized String[] getDataProcessingOptions()
    {
        return (s_DataProcessingOptions == null) ? null : s_DataProcessingOptions.clone();
    }

    /**
     * Back to "never set".
     */
    public static synchronized void reset()
    {
        s_DataProcessingOptions = null;
    }
}
