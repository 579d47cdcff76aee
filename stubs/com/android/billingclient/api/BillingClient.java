// Stand-in for Google Play Billing (BillingClient): a plain stand-in, the real Play service can't be reached here.
// Answers unpaid: the connection succeeds, every queried product has details with a price, and the
// account owns nothing, so queryPurchasesAsync reports none and a billing flow ends with
// USER_CANCELED. Only a test's own call records a purchase: the package-private
// recordPurchaseForTest (from a test class in this package); resetForTest clears the account.
// Callbacks run on the main thread (posted).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BillingClient {
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static final List<WeakReference<BillingClient>> CLIENTS = new CopyOnWriteArrayList<>();

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { pendingPurchases = true; return this; }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            BillingClient client = new BillingClient(listener) {};
            CLIENTS.add(new WeakReference<>(client));
            return client;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public boolean isReady() { return ready; }

    /**
     * Always succeeds without reaching any service and never calls onBillingServiceDisconnected,
     * whereas the real client binds to the Play Store and reports setup errors and later
     * disconnects through this listener.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() { ready = false; }

    /**
     * Every requested id gets details here, unlike the real client, which returns only products
     * that are set up for the app in the Play Console.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) details.add(new ProductDetails(p.productId, p.productType));
        main.post(() -> {
            if (ready) l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
            else l.onProductDetailsResponse(disconnected(), new ArrayList<>());
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase p : OWNED) if (p.productType.equals(params.productType)) owned.add(p);
        main.post(() -> {
            if (ready) l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned);
            else l.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
        });
    }

    /** Opens no sheet: the product is already owned, or the flow is cancelled (onPurchasesUpdated). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        for (Purchase p : OWNED) {
            if (p.productId.equals(productId)) return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase found = null;
        for (Purchase p : OWNED) if (p.getPurchaseToken().equals(params.purchaseToken)) found = p;
        Purchase purchase = found;
        main.post(() -> {
            if (!ready) { l.onAcknowledgePurchaseResponse(disconnected()); return; }
            if (purchase == null) { l.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.")); return; }
            purchase.acknowledged = true;
            l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
        });
    }

    /**
     * For tests only: the account buys productId (unacknowledged, PURCHASED), as when a purchase
     * completes in Play; every client built so far gets onPurchasesUpdated(OK, [purchase]).
     */
    static Purchase recordPurchaseForTest(String productId, String productType) {
        Purchase purchase = new Purchase(productId, productType, "token-" + productId + "-" + System.nanoTime());
        OWNED.add(purchase);
        for (WeakReference<BillingClient> ref : CLIENTS) {
            BillingClient client = ref.get();
            if (client == null) { CLIENTS.remove(ref); continue; }
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            client.main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
        }
        return purchase;
    }

    /** For tests only: the account owns nothing again. */
    static void resetForTest() {
        OWNED.clear();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
    }
}
