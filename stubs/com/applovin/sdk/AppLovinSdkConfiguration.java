// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what a completed initialize hands
// to its listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration
{
    AppLovinSdkConfiguration()
    {
    }
}
