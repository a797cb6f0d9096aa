// Stand-in for the AppLovin SDK's AppLovinSdkSettings: keeps the user identifier and the
// verbose-logging switch.
package com.applovin.sdk;

public class AppLovinSdkSettings
{
    private String m_UserIdentifier;
    private boolean m_VerboseLogging = false;

    AppLovinSdkSettings()
    {
    }

    public synchronized void setUserIdentifier(String userIdentifier)
    {
        m_UserIdentifier = userIdentifier;
    }

    public synchronized String getUserIdentifier()
    {
        return m_UserIdentifier;
    }

    public synchronized void setVerboseLogging(boolean verboseLogging)
    {
        m_VerboseLogging = verboseLogging;
    }

    public synchronized boolean isVerboseLoggingEnabled()
    {
        return m_VerboseLogging;
    }
}
