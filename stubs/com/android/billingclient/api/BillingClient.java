// Stand-in for the Play Billing library's BillingClient: a client of an in-memory store that tests fill; answers arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState
    {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public static class Builder
    {
        private PurchasesUpdatedListener m_Listener;
        private boolean m_PendingPurchases;

        private Builder()
        {
        }

        public Builder enablePendingPurchases()
        {
            m_PendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_Listener = listener;
            return this;
        }

        public BillingClient build()
        {
            if (!m_PendingPurchases || m_Listener == null)
                throw new IllegalArgumentException("Pending purchases must be enabled and a listener set.");
            return new BillingClient(m_Listener);
        }
    }

    // The store every client shares: products offered by id, purchases owned by purchase token.
    private static final Map<String, ProductDetails> s_Products = new LinkedHashMap<>();
    private static final Map<String, Purchase> s_Owned = new LinkedHashMap<>();
    private static boolean s_PayNext;
    private static int s_LastToken;

    /**
     * Test hook: offers a product (type ProductType.INAPP or SUBS); the same id again replaces it.
     */
    public static void addProduct(String productId, String productType, String title, String description,
                                  long priceAmountMicros, String priceCurrencyCode)
    {
        s_Products.put(productId, new ProductDetails(productId, productType, title, description,
                priceAmountMicros, priceCurrencyCode));
    }

    /**
     * Test hook: the user pays in the next billing flow; without it the flow ends USER_CANCELED.
     */
    public static void payNextPurchase()
    {
        s_PayNext = true;
    }

    /**
     * Test hook: whether the purchase with this token is owned and acknowledged.
     */
    public static boolean isAcknowledged(String purchaseToken)
    {
        Purchase purchase = s_Owned.get(purchaseToken);
        return purchase != null && purchase.acknowledged;
    }

    /**
     * Test hook: empties the store (products, owned purchases, a pending payment).
     */
    public static void reset()
    {
        s_Products.clear();
        s_Owned.clear();
        s_PayNext = false;
        s_LastToken = 0;
    }

    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener m_Listener;
    private int m_State = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_Listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    private static BillingResult result(int responseCode, String debugMessage)
    {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    /**
     * CONNECTING until the main looper runs the setup, then CONNECTED.
     */
    public void startConnection(BillingClientStateListener listener)
    {
        if (m_State != ConnectionState.CONNECTED)
            m_State = ConnectionState.CONNECTING;
        m_Handler.post(() -> {
            m_State = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public int getConnectionState()
    {
        return m_State;
    }

    /**
     * Answers with the offered products among those asked for, of the type asked for, in the
     * order asked.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        m_Handler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList)
            {
                ProductDetails details = s_Products.get(product.productId);
                if (details != null && details.productType.equals(product.productType))
                    found.add(details);
            }
            listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found);
        });
    }

    /**
     * Returns at once whether the flow opened; its outcome reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        if (!s_Products.containsKey(productId))
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Product is not offered.");
        for (Purchase owned : s_Owned.values())
            if (owned.getProducts().contains(productId))
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Product is already owned.");

        final boolean paid = s_PayNext;
        s_PayNext = false;
        m_Handler.post(() -> {
            if (!paid)
            {
                m_Listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                return;
            }
            Purchase purchase = new Purchase(productId, details.productType, "token-" + ++s_LastToken);
            s_Owned.put(purchase.getPurchaseToken(), purchase);
            m_Listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        m_Handler.post(() -> {
            Purchase purchase = s_Owned.get(params.purchaseToken);
            if (purchase == null)
            {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."));
                return;
            }
            purchase.acknowledged = true;
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * Removes the owned purchase, so its product can be bought again.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        m_Handler.post(() -> {
            String token = params.purchaseToken;
            if (s_Owned.remove(token) == null)
                listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), token);
            else
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
        });
    }

    /**
     * Answers with the owned purchases of the type asked for, oldest first.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        m_Handler.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (Purchase purchase : s_Owned.values())
                if (purchase.productType.equals(params.productType))
                    owned.add(purchase);
            listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
        });
    }
}
