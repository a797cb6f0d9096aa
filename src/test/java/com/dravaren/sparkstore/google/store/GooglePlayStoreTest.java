/*
 * Drives GooglePlayStore against the test BillingClient, whose catalogue and payments each test
 * sets up, and checks the notifications the store sends the engine. Each request hands back a
 * handle at once. It reports later, when the main looper is idled, through a notify call whose
 * first argument is that handle. A second request of the same kind while one is open fails at
 * once, before any idle. A purchase is cancelled unless BillingClient.payNextPurchase was called
 * before it.
 */
package com.dravaren.sparkstore.google.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.sparkstore.SparkStore;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowGooglePlayStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayStore.class)
public class GooglePlayStoreTest
{
    /**
     * The response code carried by each failure for a request that is already in progress.
     */
    private static final int ERROR = BillingResponseCode.ERROR;

    private ActivityController<UnsolvedActivity> game;
    private GooglePlayStore store;

    @Before
    public void setUp()
    {
        // The BillingClient catalogue, purchases and acknowledgements are static, so they are
        // cleared before each test. Prices are in micros: 1990000 is 1.99 and shows as "$1.99" in
        // USD.
        BillingClient.reset();
        BillingClient.addProduct("coins", ProductType.INAPP, "Coins", "A bag of coins", 1990000, "USD");
        BillingClient.addProduct("noads", ProductType.INAPP, "No ads", "Removes ads", 4990000, "EUR");
        BillingClient.addProduct("vip", ProductType.SUBS, "VIP", "Monthly VIP", 9990000, "USD");
        game = Game.start();
        store = (GooglePlayStore) SparkStore.getInstance().getGooglePlayStore();
        // Each product gets a type number, except "untyped". The store leaves that product out of
        // queries and returns null when asked to buy it.
        store.setProductType("coins", 1);
        store.setProductType("noads", 0);
        store.setProductType("vip", 2);
    }

    /**
     * Pays for and completes one purchase. It returns the arguments of the success: the handle,
     * the product id, the receipt JSON and a fourth value that purchase details report again.
     */
    private Object[] buy(String productId)
    {
        BillingClient.payNextPurchase();
        store.purchase(productId);
        Game.idle();
        return Engine.last("notifyPurchaseSucceeded");
    }

    @Test
    public void reportsServiceReadyThenDetailsOfInAppAndSubscriptionProducts()
    {
        assertEquals(1, Engine.calls("notifyServiceReady").size());

        // The query's handle comes back at once. The busy query fails before any idle, with its
        // own handle.
        Object query = store.getProductDetails(new String[] {"coins", "vip", "untyped"});
        Object busy = store.getProductDetails(new String[] {"noads"});
        assertArrayEquals(new Object[] {busy, ERROR, "Query already in progress."}, Engine.last("notifyQueryFailed"));
        Game.idle();

        Object[] done = Engine.last("notifyQuerySucceeded");
        assertSame(query, done[0]);
        // The in-app product carries its price and currency (1990000 micros shown as $1.99). The
        // subscription carries only its id, title and description, and "untyped" is left out.
        assertArrayEquals(new String[] {
                "{\"productId\":\"coins\",\"title\":\"Coins\",\"description\":\"A bag of coins\",\"price\":\"$1.99\","
                        + "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}",
                "{\"productId\":\"vip\",\"title\":\"VIP\",\"description\":\"Monthly VIP\"}"}, (String[]) done[1]);
    }

    @Test
    public void purchaseIsCancelledUnlessPaidRestoredWhenOwnedAndOneRunsAtATime() throws Exception
    {
        // With no payment set up, the purchase is cancelled. Its handle is the product id itself.
        assertEquals("coins", store.purchase("coins"));
        Game.idle();
        assertArrayEquals(new Object[] {"coins", "coins"}, Engine.last("notifyPurchaseCancelled"));

        BillingClient.payNextPurchase();
        store.purchase("coins");
        // This purchase fails at once because the one for coins is still open.
        store.purchase("noads");
        assertArrayEquals(new Object[] {"noads", "noads", ERROR, "Purchase already in progress."}, Engine.last("notifyPurchaseFailed"));
        Game.idle();
        Object[] paid = Engine.last("notifyPurchaseSucceeded");
        assertEquals("coins", paid[1]);
        // The receipt is JSON that names the product, and the store has acknowledged its purchase
        // token.
        JSONObject receipt = new JSONObject((String) paid[2]);
        assertEquals("coins", receipt.getString("productId"));
        assertTrue(BillingClient.isAcknowledged(receipt.getString("purchaseToken")));

        // coins is still owned, so buying it again reports a restore instead of a new payment.
        store.purchase("coins");
        Game.idle();
        assertArrayEquals(new Object[] {"coins", "coins"}, Engine.last("notifyPurchaseRestored"));

        // Buying a product with no type returns null, and nothing reaches the engine, so the
        // number of heard calls stays the same.
        int heard = Engine.names().size();
        assertNull(store.purchase("untyped"));
        Game.idle();
        assertEquals(heard, Engine.names().size());
    }

    @Test
    public void consumeRemovesABoughtProductAndFailsForOneNeverBought()
    {
        buy("coins");
        // consume returns its handle (here the product id) and keeps consumption busy until the
        // looper is idled.
        assertEquals("coins", store.consume("coins"));
        store.consume("noads");
        assertArrayEquals(new Object[] {"noads", "noads", ERROR, "Consumption already in progress."}, Engine.last("notifyConsumeFailed"));
        Game.idle();
        assertArrayEquals(new Object[] {"coins", "coins"}, Engine.last("notifyConsumeSucceeded"));

        // After consumption coins is no longer owned, so its purchase details fail.
        store.getPurchaseDetails("coins");
        Game.idle();
        assertEquals("coins", Engine.last("notifyPurchaseDetailsFailed")[1]);

        // noads was never bought, so consuming it fails for lack of product information.
        store.consume("noads");
        Game.idle();
        assertArrayEquals(new Object[] {"noads", "noads", ERROR, "Product information is not available."}, Engine.last("notifyConsumeFailed"));
    }

    @Test
    public void restoreReportsEachOwnedProductAndDetailsGiveThePurchaseReceipt()
    {
        Object[] coins = buy("coins");
        buy("noads");
        // The busy restore fails at once. The open restore reports each owned product in turn and
        // ends with a success, which is the very last call the engine hears.
        Object restore = store.restoreProducts();
        Object busy = store.restoreProducts();
        assertArrayEquals(new Object[] {busy, ERROR, "Restore already in progress."}, Engine.last("notifyRestoreFailed"));
        Game.idle();
        List<Object[]> restored = Engine.calls("notifyRestoreProduct");
        assertEquals(2, restored.size());
        assertArrayEquals(new Object[] {restore, "coins"}, restored.get(0));
        assertArrayEquals(new Object[] {restore, "noads"}, restored.get(1));
        assertEquals("notifyRestoreSucceeded", Engine.names().get(Engine.names().size() - 1));
        assertSame(restore, Engine.last("notifyRestoreSucceeded")[0]);

        // Purchase details repeat the receipt and the fourth value from the purchase's success.
        Object details = store.getPurchaseDetails("coins");
        Object busyDetails = store.getPurchaseDetails("noads");
        assertSame(busyDetails, Engine.last("notifyPurchaseDetailsFailed")[0]);
        Game.idle();
        assertArrayEquals(new Object[] {details, "coins", coins[2], coins[3]}, Engine.last("notifyPurchaseDetailsSucceeded"));

        // vip was never bought, so its details fail, carrying this request's handle.
        Object unknown = store.getPurchaseDetails("vip");
        Game.idle();
        assertSame(unknown, Engine.last("notifyPurchaseDetailsFailed")[0]);
    }

    @Test
    public void purchaseOpenAtPauseIsSettledAtResumeFromTheOwnedPurchases() throws Exception
    {
        // An unpaid purchase still open at pause is settled at resume as a cancel.
        store.purchase("coins");
        game.pause();
        Game.idle();
        game.resume();
        Game.idle();
        assertArrayEquals(new Object[] {"coins", "coins"}, Engine.last("notifyPurchaseCancelled"));

        buy("coins");
        BillingClient.payNextPurchase();
        store.purchase("noads");
        // This purchase is paid but still open at pause. Nothing is reported while paused (the
        // single success so far is from coins), and resume reports noads from the owned purchases.
        game.pause();
        Game.idle();
        assertEquals(1, Engine.calls("notifyPurchaseSucceeded").size());
        game.resume();
        Game.idle();
        Object[] paid = Engine.last("notifyPurchaseSucceeded");
        assertEquals("noads", paid[1]);
        assertEquals("noads", new JSONObject((String) paid[2]).getString("productId"));

        // A subscription is settled the same way, and its token is acknowledged too.
        BillingClient.payNextPurchase();
        store.purchase("vip");
        game.pause();
        Game.idle();
        game.resume();
        Game.idle();
        JSONObject receipt = new JSONObject((String) Engine.last("notifyPurchaseSucceeded")[2]);
        assertEquals("vip", receipt.getString("productId"));
        assertTrue(BillingClient.isAcknowledged(receipt.getString("purchaseToken")));
    }

    @Test
    public void requestsBeforeTheServiceIsReadyFail()
    {
        // A store built directly has not connected yet, so each request fails at once with the
        // not-ready message. That message is at index 3 where a product id is reported, and at
        // index 2 for restore and query.
        GooglePlayStore early = new GooglePlayStore(game.get());
        early.setProductType("coins", 1);
        early.purchase("coins");
        early.consume("coins");
        early.restoreProducts();
        early.getPurchaseDetails("coins");
        early.getProductDetails(new String[] {"coins"});
        String notReady = "Billing service is not ready.";
        assertEquals(notReady, Engine.last("notifyPurchaseFailed")[3]);
        assertEquals(notReady, Engine.last("notifyConsumeFailed")[3]);
        assertEquals(notReady, Engine.last("notifyRestoreFailed")[2]);
        assertEquals(notReady, Engine.last("notifyPurchaseDetailsFailed")[3]);
        assertEquals(notReady, Engine.last("notifyQueryFailed")[2]);

        // Idling lets the connection finish. After that a purchase runs and is cancelled, since no
        // payment was set up.
        Game.idle();
        early.purchase("coins");
        Game.idle();
        assertEquals("coins", Engine.last("notifyPurchaseCancelled")[1]);
    }
}
