// Stand-in for the Play Billing library's BillingClientStateListener: told when the connection set up by startConnection is ready or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
