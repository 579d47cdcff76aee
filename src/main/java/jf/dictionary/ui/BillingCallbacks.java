/*
 * Adapts three Play Billing listener interfaces to static handlers on BillingManager, so one
 * object can serve product-detail queries, purchase queries and acknowledgements. Each callback
 * hands its result, and list where there is one, unchanged to the matching handler along with the
 * stored manager.
 */
package jf.dictionary.ui;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class BillingCallbacks implements ProductDetailsResponseListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
    /**
     * Passed first to every handler, because the handlers are static and need the instance to act
     * on.
     */
    public final BillingManager billingManager;

    public BillingCallbacks(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public void onProductDetailsResponse(BillingResult result, List productDetailsList) {
        // The list arrives as a raw List and is passed on as received.
        BillingManager.handleProductDetailsResult(this.billingManager, result, productDetailsList);
    }

    @Override // com.android.billingclient.api.PurchasesResponseListener
    public void onQueryPurchasesResponse(BillingResult result, List purchases) {
        BillingManager.handlePurchasesQueryResult(this.billingManager, result, purchases);
    }

    @Override // com.android.billingclient.api.AcknowledgePurchaseResponseListener
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        BillingManager.handleAcknowledgeResult(this.billingManager, result);
    }
}
