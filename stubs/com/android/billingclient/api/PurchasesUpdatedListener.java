// Stand-in for Google Play Billing (PurchasesUpdatedListener): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
