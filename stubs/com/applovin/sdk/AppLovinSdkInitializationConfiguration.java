// Stand-in for the AppLovin SDK's AppLovinSdkInitializationConfiguration: the SDK key and test
// devices that initialize is given, made by its Builder.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLovinSdkInitializationConfiguration
{
    private final String m_SdkKey;
    private final List<String> m_TestDeviceAdvertisingIds;

    private AppLovinSdkInitializationConfiguration(Builder builder)
    {
        m_SdkKey = builder.m_SdkKey;
        m_TestDeviceAdvertisingIds = Collections.unmodifiableList(new ArrayList<>(builder.m_TestDeviceAdvertisingIds));
    }

    public static Builder builder(String sdkKey)
    {
        return new Builder(sdkKey);
    }

    public String getSdkKey()
    {
        return m_SdkKey;
    }

    public List<String> getTestDeviceAdvertisingIds()
    {
        return m_TestDeviceAdvertisingIds;
    }

    public static class Builder
    {
        private final String m_SdkKey;
        private List<String> m_TestDeviceAdvertisingIds = new ArrayList<>();

        private Builder(String sdkKey)
        {
            m_SdkKey = sdkKey;
        }

        public Builder setTestDeviceAdvertisingIds(List<String> testDeviceAdvertisingIds)
        {
            m_TestDeviceAdvertisingIds = new ArrayList<>(testDeviceAdvertisingIds);
            return this;
        }

        public AppLovinSdkInitializationConfiguration build()
        {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
