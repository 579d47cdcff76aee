// Stand-in for Google Play Billing (BillingClientStateListener): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
