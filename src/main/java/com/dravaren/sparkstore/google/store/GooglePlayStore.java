/*
 * Bridges the Google Play Billing client to native code. Each public request (purchase, consume,
 * restore, purchase details, product details) checks that the client is connected and rejects a
 * second request of the same kind while one is in flight, using a per-kind token field. Otherwise
 * it stores the token, starts an asynchronous billing call and returns that token as the request's
 * handle. When the call completes, a handle* method clears the token, logs, and passes the same
 * handle to a native notify* hook. Product types must be registered through setProductType before
 * purchase or product queries. A cache of parsed purchases, filled by purchase queries, supplies
 * consume and purchase-details lookups.
 */
package com.dravaren.sparkstore.google.store;

import android.app.Activity;
import android.content.Intent;
import android.util.JsonWriter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dravaren.sparkstore.IStoreEventListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The constructor registers this object as the client's purchases-updated listener, so the outcome
 * of every billing flow started by purchase arrives at onPurchasesUpdated.
 */
public class GooglePlayStore implements IStoreEventListener, PurchasesUpdatedListener {
   private final String TAG = "GooglePlayStore";

    /**** Non-consumable products, the ones the user can buy once like remove ads etc. ****/
    private static final int PRODUCT_TYPE_NON_CONSUMABLE = 0;
    /**** Consumable products, like coins which can be bought again after consume. ****/
    private static final int PRODUCT_TYPE_CONSUMABLE = 1;
    /**** Subscription based product. ****/
    private static final int PRODUCT_TYPE_SUBSCRIPTION = 2;
    /**** Product is undefined. ****/
    private static final int PRODUCT_TYPE_UNDEFINED = 3;

    /**
     * Only changes which log line handleServiceReady writes; the native ready notification is sent
     * on every successful setup either way.
     */
    private boolean m_IsFirstRun = true;

    /**
     * Product id of the purchase in flight, or null when idle. It is both the busy flag checked by
     * purchase and consume, and the handle and product id reported by the purchase handlers. Every
     * purchase outcome handler resets it to null.
     */
    private String m_PurchaseToken = null;
    /**
     * Snapshot of m_PurchaseToken taken in pause. While it is non-null, onPurchasesUpdated ignores
     * updates and resume settles the purchase by querying owned products instead. Only the
     * purchase outcome handlers clear it, not resume.
     */
    private String m_PurchaseTokenOnPause = null;
    /**
     * Product id of the consume in flight, or null. purchase also reads it, only to choose the
     * wording of its busy message.
     */
    private String m_ConsumeToken = null;
    /**
     * The restore, purchase-details and product-details requests use a fresh Object as their
     * handle, so each call gets a distinct identity. A non-null value here means a request of that
     * kind is running.
     */
    private Object m_RestoreToken = null;
    private Object m_PurchaseDetailsToken = null;
    private Object m_QueryToken = null;

    /**
     * Cache of parsed purchases keyed by product id, holding at most one entry per product. Every
     * access synchronizes on the map itself rather than on this object.
     */
    private final Map<String,PurchaseInfo> m_PurchaseInfo = new HashMap<String, PurchaseInfo>();
    /**
     * Registered product types keyed by product id. Ids never registered read as
     * PRODUCT_TYPE_UNDEFINED through getProductType.
     */
    private final Map<String,Integer> m_ProductTypes = new HashMap<String, Integer>();

    private final Activity m_Activity;
    private final BillingClient m_BillingClient;

    /**
     * Connects immediately, but setup finishes asynchronously. Any request made before
     * onBillingSetupFinished reports OK fails at once with "Billing service is not ready."
     */
    public GooglePlayStore(Activity activity) {
        m_Activity = activity;
        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        builder.enablePendingPurchases();
        builder.setListener(this);
        m_BillingClient = builder.build();
        startConnection();
    }

    /**
     * Called from the constructor and again from a request method when that request finds the
     * client neither CONNECTED, CONNECTING nor CLOSED. Reconnection therefore happens lazily, on
     * the next request after a disconnect.
     */
    private void startConnection() {
        m_BillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK is forwarded together with the library's debug message to
                // notifyServiceNotSupported.
                if (billingResult.getResponseCode() == BillingResponseCode.OK)
                    handleServiceReady();
                else
                    handleServiceNotSupported(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only notifies native code. No reconnect is attempted here, so the next request
                // that finds the client disconnected fails once and restarts the connection.
                handleServiceNotReady();
            }
        });
    }

    public void destroy() {
    }

    public void pause() {
        Log.d(TAG, "Pause");
        // Freezing the in-flight product id makes onPurchasesUpdated drop updates until a handler
        // clears the snapshot. The result is then taken from the owned-purchases query run by
        // resume.
        m_PurchaseTokenOnPause = m_PurchaseToken;
    }

    public void resume() {
        Log.d(TAG, "Resume");
        // Runs on every resume, but only does work when a purchase is still in flight.
        queryPurchasesAfterResume();
    }

    /**
     * Settles a purchase left open across pause and resume by checking owned products of its type;
     * a product not found among them is reported as cancelled.
     */
    private void queryPurchasesAfterResume() {
        // With no purchase in flight there is nothing to settle, and no query or notification is
        // made.
        if (m_PurchaseToken != null) {
            // A registered subscription queries SUBS; any other type, including an unregistered
            // id, queries INAPP.
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(getProductType(m_PurchaseToken) == PRODUCT_TYPE_SUBSCRIPTION
                            ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                    .build();

            m_BillingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    new PurchasesResponseListener() {
                        // Returns the first owned purchase whose product list contains the id, or
                        // null when none does, including for an empty list.
                        private Purchase ownedPurchase(List<Purchase> purchases, String productId) {
                            for (Purchase purchase : purchases)
                                if (purchase.getProducts().contains(productId))
                                    return purchase;
                            return null;
                        }

                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> purchases) {
                            // m_PurchaseToken is read when the response arrives, not when the
                            // query was started.
                            final Purchase owned = ownedPurchase(purchases, m_PurchaseToken);
                            boolean hadProduct = owned != null;
                            // When the product is not owned, a USER_CANCELED result with an empty
                            // message is built, so handleOnPurchasesUpdated reports the purchase
                            // as cancelled. When it is owned, the query's own result passes
                            // through; for an OK result this leads to acknowledgement and success.
                            final BillingResult finalResult = !hadProduct ? BillingResult.newBuilder()
                                    .setResponseCode(BillingResponseCode.USER_CANCELED)
                                    .setDebugMessage("")
                                    .build()
                                    : billingResult;

                            // A single-element list makes the owned purchase the first element,
                            // which is the one handleOnPurchasesUpdated acknowledges.
                            final List<Purchase> finalPurchases = !hadProduct ? null : Collections.singletonList(owned);

                            // The outcome is delivered on the activity's UI thread, the same way
                            // purchase reports its early failures.
                            m_Activity.runOnUiThread(() -> {
                                handleOnPurchasesUpdated(finalResult, finalPurchases);
                            });
                        }
                    }
            );
        }
    }

    private void handleServiceReady() {
        if (m_IsFirstRun)
            Log.d(TAG, "Service ready.");
        else
            Log.d(TAG, "Service connected restored.");
        // Cleared after the first successful setup, so later setups log as a restored connection.
        m_IsFirstRun = false;
        notifyServiceReady();
    }

    private void handleServiceNotReady() {
        Log.d(TAG, "Service connection lost.");
        notifyServiceNotReady();
    }

    private void handleServiceNotSupported(int code, String reason) {
        Log.d(TAG, "Service not ready.");
        notifyServiceNotSupported(code, reason);
    }

    /**
     * Must run for each product id before purchase or getProductDetails is called for it. A
     * repeated call for the same id replaces the earlier type.
     */
    public synchronized void setProductType(String productId, int productType) {
        m_ProductTypes.put(productId, productType);
    }

    /**
     * Unregistered ids yield PRODUCT_TYPE_UNDEFINED instead of null, so callers can compare with
     * == against the int constants without a null check.
     */
    private Integer getProductType(String productId) {
        Integer type = m_ProductTypes.get(productId);
        return type == null ? PRODUCT_TYPE_UNDEFINED : type;
    }

    /**
     * Returns the product id as the handle, even on failure. The one exception is an unregistered
     * product, for which it returns null and sends no notification at all. Every notification for
     * this request uses the product id as its handle.
     */
    public synchronized Object purchase(final String productId) {
        final int readyState = m_BillingClient.getConnectionState();
        // When not connected, the failure is posted to the UI thread and the method returns at
        // once. A connection restart is attempted only when the client is neither connecting nor
        // closed.
        if (readyState != BillingClient.ConnectionState.CONNECTED) {
            final Object result = productId;
            m_Activity.runOnUiThread(() -> {
                handlePurchaseFailed(result, productId, BillingResponseCode.ERROR, "Billing service is not ready.");
                if (readyState != BillingClient.ConnectionState.CONNECTING && readyState != BillingClient.ConnectionState.CLOSED)
                    startConnection();
            });
            return result;
        }

        // Any purchase in flight blocks a new one, whatever its product. The consuming flag only
        // selects the message, and is true when a consume of that same in-flight product is
        // running.
        boolean buying = m_PurchaseToken != null;
        boolean consuming = m_ConsumeToken != null && m_ConsumeToken.equals(m_PurchaseToken);

        if (buying) {
            final boolean finalConsuming = consuming;
            // Rejections call the notify hook directly instead of handlePurchaseFailed, so the
            // in-flight purchase's token is left intact.
            m_Activity.runOnUiThread(() -> {
                if (finalConsuming)
                    notifyPurchaseFailed(productId, productId, BillingResponseCode.ERROR, "Consumption of this product is already in progress.");
                else
                    notifyPurchaseFailed(productId, productId, BillingResponseCode.ERROR, "Purchase already in progress.");
            });
            return productId;
        }

        QueryProductDetailsParams.Product.Builder queryProductParams = QueryProductDetailsParams.Product.newBuilder();
        queryProductParams.setProductId(productId);
         // The registered type picks the billing product type: subscription maps to SUBS,
         // consumable and non-consumable map to INAPP, and anything else returns null before any
         // state changes.
         int productType = getProductType(productId);
        if (productType == PRODUCT_TYPE_SUBSCRIPTION) {
            queryProductParams.setProductType(BillingClient.ProductType.SUBS);
        } else if (productType == PRODUCT_TYPE_CONSUMABLE || productType == PRODUCT_TYPE_NON_CONSUMABLE) {
            queryProductParams.setProductType(BillingClient.ProductType.INAPP);
        } else
            return null;
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(queryProductParams.build());

        // The token is set before the asynchronous details query, so a purchase call made while
        // the query runs is rejected as already in progress.
        m_PurchaseToken = productId;
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        m_BillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // A flow is launched only if the first returned detail matches the
                        // requested id. An empty list or a mismatch is reported as
                        // ITEM_UNAVAILABLE.
                        if (productDetailsList.size() != 0 && productDetailsList.get(0).getProductId().equals(productId)) {
                            ProductDetails productDetails = productDetailsList.get(0);
                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                    Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            // An OK launch result only means the purchase UI was shown; the final
                            // outcome comes later through onPurchasesUpdated. ITEM_ALREADY_OWNED
                            // is reported as a restore, and any other code as a failure. Each of
                            // these ends the purchase and clears the token.
                            BillingResult result1 = m_BillingClient.launchBillingFlow(m_Activity, billingFlowParams);
                            if (result1.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
                                handlePurchaseRestored(m_PurchaseToken, productId);
                            else if (result1.getResponseCode() != BillingResponseCode.OK)
                                handlePurchaseFailed(m_PurchaseToken, productId, result1.getResponseCode(), result1.getDebugMessage());
                        }
                        else
                            handlePurchaseFailed(m_PurchaseToken, productId, BillingResponseCode.ITEM_UNAVAILABLE, "SKU not available");
                    }
                    else
                        handlePurchaseFailed(m_PurchaseToken, productId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
        );
        // Returns the same product id that was stored as the token.
        return m_PurchaseToken;
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
    }

    /**
     * Implement {@link PurchasesUpdatedListener}.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Updates are handled only while a purchase started here is in flight and no pause
        // snapshot exists. Any other update is dropped without notification.
        if (m_PurchaseToken != null && m_PurchaseTokenOnPause == null)
            handleOnPurchasesUpdated(billingResult, purchases);
    }

    /**
     * OK with a non-null list goes to acknowledgement. ITEM_ALREADY_OWNED maps to restored,
     * USER_CANCELED to cancelled, and any other result to failed. Every branch uses
     * m_PurchaseToken as both handle and product id.
     */
    private synchronized void handleOnPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            // Only the first purchase in the list is acknowledged and reported.
            final Purchase purchase = purchases.get(0);
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            m_BillingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    result -> {
                        // Success is reported only after the acknowledgement returns OK, passing
                        // the purchase's original JSON and signature. A failed acknowledgement is
                        // reported as a purchase failure with the acknowledgement's code.
                        if (result.getResponseCode() == BillingResponseCode.OK)
                            handlePurchaseSucceeded(m_PurchaseToken, m_PurchaseToken, purchase.getOriginalJson(), purchase.getSignature());
                        else
                            handlePurchaseFailed(m_PurchaseToken, m_PurchaseToken, result.getResponseCode(), result.getDebugMessage());
                    }
            );
        }
        else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
            handlePurchaseRestored(m_PurchaseToken, m_PurchaseToken);
        else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED)
            handlePurchaseCancelled(m_PurchaseToken, m_PurchaseToken);
        else
            handlePurchaseFailed(m_PurchaseToken, m_PurchaseToken, billingResult.getResponseCode(), billingResult.getDebugMessage());

    }

    /**
     * Each purchase outcome handler clears both the in-flight token and the pause snapshot before
     * notifying. This lets a new purchase start from inside the native callback, and lets
     * onPurchasesUpdated accept updates again.
     */
    private synchronized void handlePurchaseSucceeded(Object handle, String productId, String purchaseData, String purchaseSignature) {
        Log.i(TAG, String.format("%s: Purchase succeeded.", productId));
        m_PurchaseToken = null;
        m_PurchaseTokenOnPause = null;
        notifyPurchaseSucceeded(handle, productId, purchaseData, purchaseSignature);
    }

    private synchronized void handlePurchaseRestored(Object handle, String productId) {
        Log.i(TAG, String.format("%s: Purchase restored.", productId));
        m_PurchaseToken = null;
        m_PurchaseTokenOnPause = null;
        notifyPurchaseRestored(handle, productId);
    }

    private synchronized void handlePurchaseCancelled(Object handle, String productId) {
        Log.i(TAG, String.format("%s: Purchase cancelled.", productId));
        m_PurchaseToken = null;
        m_PurchaseTokenOnPause = null;
        notifyPurchaseCancelled(handle, productId);
    }

    private synchronized void handlePurchaseFailed(Object handle, String productId, int errorCode, String details) {
        Log.e(TAG, String.format("%s: Purchase failed with code '%s'. Reason: %s", productId, resultToString(errorCode), details));
        m_PurchaseToken = null;
        m_PurchaseTokenOnPause = null;
        notifyPurchaseFailed(handle, productId, errorCode, details);
    }

    /**
     * One parsed purchase: the product id and purchase token read from the purchase JSON, plus the
     * raw JSON and signature kept for native receipts.
     */
    private static class PurchaseInfo {
        public String productId;
        public String purchaseToken;
        public String purchaseData;
        public String purchaseSignature;
    }

    /**
     * Returns the product id as the handle. It consumes the cached purchase of that product,
     * refreshing the cache first when there is no entry.
     */
    public synchronized Object consume(final String productId) {

        final int readyState = m_BillingClient.getConnectionState();
        // Same not-connected handling as purchase: fail on the UI thread, and restart the
        // connection only when the client is neither connecting nor closed.
        if (readyState != BillingClient.ConnectionState.CONNECTED) {
            final Object result = productId;
            m_Activity.runOnUiThread(() -> {
                handleConsumeFailed(result, productId, BillingResponseCode.ERROR, "Billing service is not ready.");
                if (readyState != BillingClient.ConnectionState.CONNECTING && readyState != BillingClient.ConnectionState.CLOSED)
                    startConnection();
            });
            return result;
        }

        // Any consume in flight blocks a new one. The buying flag only picks the message, and is
        // true when a purchase of the consume's product is running.
        boolean consuming = m_ConsumeToken != null;
        boolean buying = m_PurchaseToken != null && m_PurchaseToken.equals(m_ConsumeToken);
        if (consuming) {
            final boolean finalBuying = buying;
            m_Activity.runOnUiThread(() -> {
                if (finalBuying)
                    notifyConsumeFailed(productId, productId, BillingResponseCode.ERROR, "Purchase of this product is already in progress.");
                else
                    notifyConsumeFailed(productId, productId, BillingResponseCode.ERROR, "Consumption already in progress.");
            });
            return productId;
        }

        // The token is set before the cache lookup, because the lookup may trigger an asynchronous
        // refresh during which a second consume must be rejected.
        m_ConsumeToken = productId;
        // On a cache miss the cache is refreshed from INAPP and SUBS purchases and looked up
        // again. If the product is still missing, startConsume reports "Product information is not
        // available."
        final PurchaseInfo info = getPurchaseInfo(productId);
        if (info == null)
            updatePurchaseInfoAsync( (billingResult) -> {
                final PurchaseInfo newInfo = getPurchaseInfo(productId);
                startConsume(productId, newInfo, true);
            });
        else
            startConsume(productId, info, true);

        return m_ConsumeToken;
    }

    /**
     * allowRepeat permits a single retry. On ITEM_NOT_OWNED the cache is refreshed and consumption
     * is retried with allowRepeat false. A second ITEM_NOT_OWNED then fails with the "not
     * purchased" message, so at most two consume calls are made per request.
     */
    private void startConsume(final String productId, final PurchaseInfo info, boolean allowRepeat) {
        if (info != null && info.purchaseToken != null) {
            ConsumeResponseListener listener = (billingResult, s) -> {
                if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED && allowRepeat)
                    updatePurchaseInfoAsync( (billingResult2) -> {
                        final PurchaseInfo newInfo = getPurchaseInfo(productId);
                        startConsume(productId, newInfo, false);
                    });
                else if (billingResult.getResponseCode() == BillingResponseCode.OK)
                    handleConsumeSucceeded(m_ConsumeToken, productId);
                else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED)
                    handleConsumeFailed(m_ConsumeToken, productId, billingResult.getResponseCode(), "Product was not purchased therefore cannot be consumed.");
                else
                    handleConsumeFailed(m_ConsumeToken, productId, billingResult.getResponseCode(), billingResult.getDebugMessage());
            };
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(info.purchaseToken)
                            .build();

            // The purchase token sent to the library comes from the cached purchase JSON, not from
            // the product id.
            m_BillingClient.consumeAsync(consumeParams, listener);
        }
        else if (info != null)
            handleConsumeFailed(m_ConsumeToken, productId, BillingResponseCode.ERROR, "Product information does not contain purchase token.");
        else
            handleConsumeFailed(m_ConsumeToken, productId, BillingResponseCode.ERROR, "Product information is not available.");
    }

    /**
     * A consumed purchase is removed from the cache, so a later consume of the same product
     * refreshes it from the store instead of reusing the spent token.
     */
    private synchronized void handleConsumeSucceeded(Object handle, String productId) {
        Log.i(TAG, String.format("Consume succeeded: %s", productId));
        m_ConsumeToken = null;
        removePurchaseInfo(productId);
        notifyConsumeSucceeded(handle, productId);
    }

    /**
     * A failure clears only the consume token and keeps the cache entry.
     */
    private synchronized void handleConsumeFailed(Object handle, String productId, int errorCode, String details) {
        Log.e(TAG, String.format("%s: Consume failed with code '%s'. Reason: %s", productId, resultToString(errorCode), details));
        m_ConsumeToken = null;
        notifyConsumeFailed(handle, productId, errorCode, details);
    }

    /**
     * Restores only INAPP purchases. The handle is a fresh Object that is returned and passed to
     * every notification of this restore. Unlike the other request methods, this one is not
     * synchronized.
     */
    public Object restoreProducts() {

        final Object result = new Object();
        final int readyState = m_BillingClient.getConnectionState();
        if (readyState != BillingClient.ConnectionState.CONNECTED) {
            m_Activity.runOnUiThread(() -> {
                handleRestoreFailed(result, BillingResponseCode.ERROR, "Billing service is not ready.");
                if (readyState != BillingClient.ConnectionState.CONNECTING && readyState != BillingClient.ConnectionState.CLOSED)
                    startConnection();
            });
            return result;
        }

        // A second restore while one runs is rejected via notifyRestoreFailed, leaving the running
        // restore's token untouched.
        if (m_RestoreToken != null) {
            m_Activity.runOnUiThread(() -> notifyRestoreFailed(result, BillingResponseCode.ERROR, "Restore already in progress."));
            return result;
        }

        m_RestoreToken = result;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        m_BillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Each owned purchase is cached and reported under its first product id.
                        // All products are reported before the single success notification.
                        for (Purchase purchase : purchases) {
                            addPurchaseInfo(purchase.getOriginalJson(), purchase.getSignature());
                            String productId = purchase.getProducts().get(0);
                            handleRestoreProduct(m_RestoreToken, productId);
                        }
                        handleRestoreSucceeded(m_RestoreToken);
                    } else
                        handleRestoreFailed(m_RestoreToken, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
        );
        return m_RestoreToken;
    }

    /**
     * Also called by updatePurchaseInfoAsync, passing whatever restore handle is current at that
     * moment.
     */
    private synchronized void handleRestoreProduct(Object handle, String productId) {
        Log.i(TAG, String.format("Product restored: %s", productId));
        notifyRestoreProduct(handle, productId);
    }

    private synchronized void handleRestoreSucceeded(Object handle) {
        Log.i(TAG, "Restore succeeded.");
        m_RestoreToken = null;
        notifyRestoreSucceeded(handle);
    }

    /**
     * A failed restore clears its token, so the next restoreProducts call can start.
     */
    private synchronized void handleRestoreFailed(Object handle, int errorCode, String details) {
        Log.e(TAG, String.format("Restore failed with code '%s'. Reason: %s", resultToString(errorCode), details));
        m_RestoreToken = null;
        notifyRestoreFailed(handle, errorCode, details);
    }

    private synchronized void handlePurchaseDetailsSucceeded(Object handle, String productId, String purchaseData, String purchaseDataSignature) {
        Log.i(TAG, "Purchase details query succeeded.");
        m_PurchaseDetailsToken = null;
        notifyPurchaseDetailsSucceeded(handle, productId, purchaseData, purchaseDataSignature);
    }

    private synchronized void handlePurchaseDetailsFailed(Object token, String productId, int errorCode, String details) {
        Log.e(TAG, String.format("Purchase details query failed with code '%s'. Reason: %s", resultToString(errorCode), details));
        m_PurchaseDetailsToken = null;
        notifyPurchaseDetailsFailed(token, productId, errorCode, details);
    }

    /**
     * Returns a fresh handle, then looks up the product's receipt in the cache after refreshing it
     * from INAPP purchases only.
     */
    public synchronized Object getPurchaseDetails(final String productId) {
        final Object result = new Object();
        final int readyState = m_BillingClient.getConnectionState();
        if (readyState != BillingClient.ConnectionState.CONNECTED) {
            m_Activity.runOnUiThread(() -> {
                handlePurchaseDetailsFailed(result, productId, BillingResponseCode.ERROR, "Billing service is not ready.");
                if (readyState != BillingClient.ConnectionState.CONNECTING && readyState != BillingClient.ConnectionState.CLOSED)
                    startConnection();
            });
            return result;
        }

        // The busy rejection calls the notify hook directly, so the running query's token is kept.
        if (m_PurchaseDetailsToken != null) {
            m_Activity.runOnUiThread(() -> notifyPurchaseDetailsFailed(result, productId, BillingResponseCode.ERROR, "Query already in progress."));
            return result;
        }

        m_PurchaseDetailsToken = result;

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        m_BillingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchases) -> {
                    // Purchases are cached even when the response code is not OK, and a failed
                    // response may carry an empty list.
                    for (Purchase detail : purchases)
                        addPurchaseInfo(detail.getOriginalJson(), detail.getSignature());

                    final PurchaseInfo info = getPurchaseInfo(productId);
                    // Fails when the query failed or when the product has no cached JSON or
                    // signature. In the second case the query's own code, which can be OK, is
                    // passed through as the error code.
                    if (billingResult.getResponseCode() != BillingResponseCode.OK || info == null || info.purchaseData == null || info.purchaseSignature == null)
                        handlePurchaseDetailsFailed(m_PurchaseDetailsToken, productId, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    else
                        handlePurchaseDetailsSucceeded(m_PurchaseDetailsToken, productId, info.purchaseData, info.purchaseSignature);
                }
        );
        return m_PurchaseDetailsToken;
    }

    /**
     * Clearing the query token before notifying lets native code start another product query from
     * inside the callback.
     */
    private synchronized void handleQuerySucceeded(Object handle, String[] results) {
        Log.i(TAG, "Query succeeded.");
        m_QueryToken = null;
        notifyQuerySucceeded(handle, results);
    }

    private synchronized void handleQueryFailed(Object handle, int errorCode, String details) {
        Log.e(TAG, String.format("Query failed with code '%s'. Reason: %s", resultToString(errorCode), details));
        m_QueryToken = null;
        notifyQueryFailed(handle, errorCode, details);
    }

    /**
     * Returns a fresh handle. It splits the ids by registered type into INAPP and SUBS lists, runs
     * up to two detail queries with one shared listener, and reports once after the last of them
     * answers.
     */
    public synchronized Object getProductDetails(final String[] productIds) {
        final Object result = new Object();

        final int readyState = m_BillingClient.getConnectionState();
        if (readyState != BillingClient.ConnectionState.CONNECTED) {
            m_Activity.runOnUiThread(() -> {
                handleQueryFailed(result, BillingResponseCode.ERROR, "Billing service is not ready.");
                if (readyState != BillingClient.ConnectionState.CONNECTING && readyState != BillingClient.ConnectionState.CLOSED)
                    startConnection();
            });
            return result;
        }

        if (m_QueryToken != null) {
            m_Activity.runOnUiThread(() -> notifyQueryFailed(result, BillingResponseCode.ERROR, "Query already in progress."));
            return result;
        }

        m_QueryToken = result;

        final List<String> gInappProductIDs = new ArrayList<>();
        final List<String> gSubsProductIDs = new ArrayList<>();
        // Unregistered ids fall into neither list, so no details are requested for them.
        for (String productId : productIds)
            if (getProductType(productId) == PRODUCT_TYPE_SUBSCRIPTION) {
                gSubsProductIDs.add(productId);
            }
            else if (getProductType(productId) == PRODUCT_TYPE_CONSUMABLE || getProductType(productId) == PRODUCT_TYPE_NON_CONSUMABLE) {
                gInappProductIDs.add(productId);
            }

        //In order to get product details for all possible product types, we need to run two different queries,
        //and these queries will return two different responses, one for the `INAPP` and another for `SUBS`.
        //So count the number of `INAPP` and `SUBS` responses are received. The final json is returned back to
        //the plugin only when all queries finishes.
        final int responsesCount = (gInappProductIDs.isEmpty() ? 0 : 1) + (gSubsProductIDs.isEmpty() ? 0 : 1);

        // One instance receives both the INAPP and SUBS responses. Its counter, result list and
        // last result are shared between the two calls.
        class ProductDetailsListener implements ProductDetailsResponseListener {
            private int m_ResponseCount = 0;
            private final Object m_SyncToken = new Object();
            private BillingResult m_LastResult = null;

            private final List<String> m_Result = new ArrayList<>();

            /**
             * Writes productId, title and description. price, price_amount_micros and
             * price_currency_code are written only when a one-time offer exists, so subscriptions
             * have no price fields. An IOException adds a null entry to the result instead of
             * throwing.
             */
            String productDetailsToSparkJson(ProductDetails details) {
                try {
                    StringWriter stringWriter = new StringWriter();
                    JsonWriter jsonWriter = new JsonWriter(stringWriter);
                    jsonWriter.beginObject();
                    jsonWriter.name("productId");
                    jsonWriter.value(details.getProductId());
                    jsonWriter.name("title");
                    jsonWriter.value(details.getTitle());
                    jsonWriter.name("description");
                    jsonWriter.value(details.getDescription());

                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();

                    if (offerDetails != null) {
                        jsonWriter.name("price");
                        jsonWriter.value(offerDetails.getFormattedPrice());
                        jsonWriter.name("price_amount_micros");
                        jsonWriter.value(offerDetails.getPriceAmountMicros());
                        jsonWriter.name("price_currency_code");
                        jsonWriter.value(offerDetails.getPriceCurrencyCode());
                    }

                    jsonWriter.endObject();
                    jsonWriter.close();
                    return stringWriter.toString();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                boolean allFinished = false;

                // The count and result list are updated under a lock, so two responses arriving
                // together cannot both, or neither, see the final count.
                synchronized (m_SyncToken) {
                    allFinished = (++m_ResponseCount) == responsesCount;
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        for (ProductDetails details : productDetailsList)
                            m_Result.add(productDetailsToSparkJson(details));

                        // Only OK results are ever stored here. Once any response succeeds, the
                        // final report is a success with all collected entries.
                        if (m_LastResult == null || m_LastResult.getResponseCode() == BillingResponseCode.OK)
                            m_LastResult = billingResult;
                    }
                }

                // Only the response that brings the count to the expected total reports. Earlier
                // responses just contribute their details.
                if (!allFinished)
                    return;

                // For example, INAPP returns OK with two details and SUBS fails: the result is a
                // success with two JSON strings. If no response was OK, the failure carries the
                // code and message of the response that finished last.
                if (m_LastResult != null) {
                    if (m_LastResult.getResponseCode() == BillingResponseCode.OK) {
                        final String[] result = new String[m_Result.size()];
                        final String[] finalResults = m_Result.toArray(result);
                        handleQuerySucceeded(m_QueryToken, finalResults);
                    } else
                        handleQueryFailed(m_QueryToken, m_LastResult.getResponseCode(), m_LastResult.getDebugMessage());

                } else
                    handleQueryFailed(m_QueryToken, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
        final ProductDetailsListener listener = new ProductDetailsListener();

        // An empty group sends no query, which matches the count computed above.
        if (!gInappProductIDs.isEmpty()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productId : gInappProductIDs) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .setProductId(productId)
                                .build());
            }

            QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder =
                    QueryProductDetailsParams.newBuilder();
            queryProductDetailsParamsBuilder.setProductList(productList);

            // query QueryProductDetailsAsync
            m_BillingClient.queryProductDetailsAsync(
                    queryProductDetailsParamsBuilder.build(), listener);
        }

        // SUBS ids get their own query because each product entry here declares the SUBS type.
        if (!gSubsProductIDs.isEmpty()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String productId : gSubsProductIDs) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .setProductId(productId)
                                .build());
            }

            QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder =
                    QueryProductDetailsParams.newBuilder();
            queryProductDetailsParamsBuilder.setProductList(productList);

            // query QueryProductDetailsAsync
            m_BillingClient.queryProductDetailsAsync(
                    queryProductDetailsParamsBuilder.build(), listener);
        }

        return m_QueryToken;
    }

    /**
     * Maps Play Billing response codes to their constant names for log messages only. Codes
     * outside the listed ones produce an "Unknown result code" text that includes the number.
     */
    private String resultToString(int errorCode) {
        switch (errorCode) {
            case -1:
                return "SERVICE_DISCONNECTED";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 12:
                return "NETWORK_ERROR";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return String.format("Unknown result code %d.", errorCode);
        }
    }

    /**
     * Callback for updatePurchaseInfoAsync. Both callers ignore the result and simply read the
     * cache again.
     */
    private interface IUpdatePurchaseInfoListener {
        void onReady(BillingResult result);
    }

    /**
     * Refreshes the cache in two passes: INAPP purchases first, then SUBS, reusing the same
     * response listener. A non-OK response at either pass stops the sequence and hands that result
     * to the caller.
     */
    private void updatePurchaseInfoAsync(IUpdatePurchaseInfoListener listener) {
        PurchasesResponseListener responseListener = new PurchasesResponseListener() {
            // Distinguishes the INAPP response from the SUBS response that follows it, since the
            // same listener instance receives both.
            boolean m_FirstPass = true;

            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        addPurchaseInfo(purchase.getOriginalJson(), purchase.getSignature());
                        String productId = purchase.getProducts().get(0);
                        // Every cached purchase is also reported to native code as a restored
                        // product, using the restore handle current at that moment.
                        handleRestoreProduct(m_RestoreToken, productId);
                    }

                    if (m_FirstPass) {
                        m_FirstPass = false;
                        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();

                        // Passing this re-enters the same listener for the SUBS pass. With
                        // m_FirstPass now false, that pass ends by calling the caller's listener.
                        m_BillingClient.queryPurchasesAsync(queryPurchasesParams, this);
                    }
                    else
                        listener.onReady(billingResult);
                } else
                    listener.onReady(billingResult);
            }
        };

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        m_BillingClient.queryPurchasesAsync(queryPurchasesParams, responseListener);
    }

    /**
     * Parses the purchase JSON for productId and purchaseToken and replaces any earlier entry for
     * that product. If parsing fails or either field is missing, the exception is swallowed and
     * the cache is left unchanged.
     */
    private void addPurchaseInfo(String data, String signature) {
        try {
            PurchaseInfo info = new PurchaseInfo();
            JSONObject object = new JSONObject(data);
            info.productId = object.getString("productId");
            info.purchaseToken = object.getString("purchaseToken");
            info.purchaseData = data;
            info.purchaseSignature = signature;

            synchronized (m_PurchaseInfo) {
                m_PurchaseInfo.remove(info.productId);
                m_PurchaseInfo.put(info.productId, info);
            }

        } catch (Exception e) {
        }
    }

    private void removePurchaseInfo(String productId) {
        synchronized (m_PurchaseInfo) {
            m_PurchaseInfo.remove(productId);
        }
    }

    /**
     * Returns null when the product has no entry, such as before any purchase query has run or
     * after a successful consume.
     */
    private PurchaseInfo getPurchaseInfo(String productId) {
        synchronized (m_PurchaseInfo) {
            if (m_PurchaseInfo.containsKey(productId))
                return m_PurchaseInfo.get(productId);
            return null;
        }
    }

    // Hooks to native methods
    private native void notifyServiceReady();
    /**
     * The handle* methods clear their request token before calling these hooks, so native code can
     * start a new request of the same kind from inside a callback. Busy rejections call the hooks
     * directly without touching the tokens.
     */
    private native void notifyServiceNotReady();
    private native void notifyServiceNotSupported(int code, String reason);
    /**
     * The receipt is the purchase's original JSON from the library, and the receipt signature is
     * the purchase's signature.
     */
    private native void notifyPurchaseSucceeded(Object handle, String productId, String receipt, String receiptSignature);
    private native void notifyPurchaseRestored(Object handle, String productId);
    private native void notifyPurchaseCancelled(Object handle, String productId);
    private native void notifyPurchaseFailed(Object handle, String productId, int errorCode, String details);
    private native void notifyConsumeSucceeded(Object handle, String productId);
    private native void notifyConsumeFailed(Object handle, String productId, int errorCode, String details);
    private native void notifyRestoreProduct(Object handle, String productId);
    private native void notifyRestoreSucceeded(Object handle);
    private native void notifyRestoreFailed(Object handle, int errorCode, String details);
    private native void notifyPurchaseDetailsSucceeded(Object handle, String productId, String receipt, String receiptSignature);
    private native void notifyPurchaseDetailsFailed(Object handle, String productId, int errorCode, String details);
    /**
     * productsInfo holds one JSON string per product detail returned, or null where the JSON
     * writer failed.
     */
    private native void notifyQuerySucceeded(Object handle, String[] productsInfo);
    private native void notifyQueryFailed(Object handle, int errorCode, String details);
}
