// Stand-in for the Play Billing library's PurchasesUpdatedListener: told the outcome of a billing flow (purchases null unless OK).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
