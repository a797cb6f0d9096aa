/*
 * Robolectric shadow of GooglePlayStore that turns each store notice into an Engine.record call
 * named after the method, with the arguments in parameter order, and keeps the real method from
 * running. The notices cover service readiness and the outcomes of purchase, consume, restore,
 * purchase-details and product-query requests. Purchase successes carry a product id, receipt and
 * signature, while failures carry an int code and a details string.
 */
package com.dravaren.test;

import com.dravaren.sparkstore.google.store.GooglePlayStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what GooglePlayStore tells the engine.
 */
@Implements(GooglePlayStore.class)
public class ShadowGooglePlayStore
{
    @Implementation
    protected void notifyServiceReady() { Engine.record("notifyServiceReady"); }

    /**
     * Five values follow the name: handle, product id, receipt and signature, so a test finds the
     * receipt at index 2 of the recorded arguments.
     */
    @Implementation
    protected void notifyPurchaseSucceeded(Object handle, String productId, String receipt, String signature) { Engine.record("notifyPurchaseSucceeded", handle, productId, receipt, signature); }

    @Implementation
    protected void notifyPurchaseRestored(Object handle, String productId) { Engine.record("notifyPurchaseRestored", handle, productId); }

    @Implementation
    protected void notifyPurchaseCancelled(Object handle, String productId) { Engine.record("notifyPurchaseCancelled", handle, productId); }

    /**
     * The int code is boxed to an Integer at index 2, so a test must compare it with an Integer; a
     * Long of the same value is not equal.
     */
    @Implementation
    protected void notifyPurchaseFailed(Object handle, String productId, int code, String details) { Engine.record("notifyPurchaseFailed", handle, productId, code, details); }

    @Implementation
    protected void notifyConsumeSucceeded(Object handle, String productId) { Engine.record("notifyConsumeSucceeded", handle, productId); }

    @Implementation
    protected void notifyConsumeFailed(Object handle, String productId, int code, String details) { Engine.record("notifyConsumeFailed", handle, productId, code, details); }

    @Implementation
    protected void notifyRestoreProduct(Object handle, String productId) { Engine.record("notifyRestoreProduct", handle, productId); }

    @Implementation
    protected void notifyRestoreSucceeded(Object handle) { Engine.record("notifyRestoreSucceeded", handle); }

    @Implementation
    protected void notifyRestoreFailed(Object handle, int code, String details) { Engine.record("notifyRestoreFailed", handle, code, details); }

    @Implementation
    protected void notifyPurchaseDetailsSucceeded(Object handle, String productId, String receipt, String signature) { Engine.record("notifyPurchaseDetailsSucceeded", handle, productId, receipt, signature); }

    @Implementation
    protected void notifyPurchaseDetailsFailed(Object handle, String productId, int code, String details) { Engine.record("notifyPurchaseDetailsFailed", handle, productId, code, details); }

    /**
     * The whole product array follows the handle as a single argument, so a test gets the String[]
     * at index 1 rather than one entry per product.
     */
    @Implementation
    protected void notifyQuerySucceeded(Object handle, String[] products) { Engine.record("notifyQuerySucceeded", handle, products); }

    @Implementation
    protected void notifyQueryFailed(Object handle, int code, String details) { Engine.record("notifyQueryFailed", handle, code, details); }
}
