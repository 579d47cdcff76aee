// Stand-in for Google Play Billing (PurchasesResponseListener): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
