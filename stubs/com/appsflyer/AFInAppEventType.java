// Stand-in for the AppsFlyer SDK's AFInAppEventType: the event names the callers use.
package com.appsflyer;

public class AFInAppEventType
{
    public static final String PURCHASE = "af_purchase";
}
