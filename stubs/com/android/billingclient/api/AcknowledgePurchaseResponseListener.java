// Stand-in for Google Play Billing (AcknowledgePurchaseResponseListener): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
