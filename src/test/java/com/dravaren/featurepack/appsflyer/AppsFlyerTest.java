/*
 * Robolectric test of the AppsFlyer module against a recording AppsFlyerLib. One scenario covers
 * initialization, two start calls, setting the user id and three event reports. It checks the UID,
 * the single attribution notification and the events the SDK logged, in order.
 */
package com.dravaren.featurepack.appsflyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.appsflyer.AppsFlyerLib;
import com.dravaren.featurepack.FeaturePack;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowAppsFlyer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppsFlyer.class)
public class AppsFlyerTest
{
    @Before
    public void setUp()
    {
        AppsFlyerLib.reset();
    }

    @Test
    public void firstStartReportsAttributionThenUserIdAndEventsReachTheSdkInOrder()
    {
        Game.start();
        AppsFlyer appsFlyer = (AppsFlyer) FeaturePack.getInstance().findInstance(AppsFlyer.class);
        // Before initialize, the UID is the literal "uninitialized".
        assertEquals("uninitialized", appsFlyer.getAppsFlyerUID());

        appsFlyer.initialize("dev-key", false, true);
        String uid = appsFlyer.getAppsFlyerUID();
        assertNotEquals("uninitialized", uid);
        // After initialize, the UID stays the same across calls.
        assertEquals(uid, appsFlyer.getAppsFlyerUID());

        appsFlyer.start();
        Game.idle();
        appsFlyer.start();
        Game.idle();
        // Two starts give one attribution notification; with no attribution data, each field after
        // the UID is "empty".
        assertEquals(1, Engine.calls("notifyOnAttributionChanged").size());
        assertArrayEquals(new Object[] {uid, "empty", "empty", "empty"}, Engine.last("notifyOnAttributionChanged"));

        appsFlyer.setUserId("user-7");
        assertEquals("user-7", AppsFlyerLib.getRecordedCustomerUserId());

        HashMap<String, String> values = new HashMap<>();
        values.put("level", "3");
        appsFlyer.reportEvent("tutorial_done");
        appsFlyer.reportEvent("level_up", values);
        appsFlyer.reportPurchaseEvent("gem_pack", 1.99f, "EUR", "{}");

        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.getLoggedEvents();
        assertEquals(3, events.size());
        assertEquals("tutorial_done", events.get(0).getName());
        // An event reported without values is logged with null values, not an empty map.
        assertNull(events.get(0).getValues());
        assertEquals("level_up", events.get(1).getName());
        assertEquals(values, events.get(1).getValues());
        assertEquals("af_purchase", events.get(2).getName());
        // A purchase becomes af_purchase with the product id, the currency and the revenue as a
        // float; the map equality shows the fourth argument "{}" adds no values.
        assertEquals(Map.of("af_content_id", "gem_pack", "af_currency", "EUR", "af_revenue", 1.99f),
                events.get(2).getValues());
    }
}
