/*
 * Tracks whether the user owns the remove_ads subscription on Google Play and persists the answer
 * as an ad-free flag. startConnection connects the single BillingClient, then queries owned
 * subscriptions and the product's details. The asynchronous query and acknowledge calls each
 * receive a BillingCallbacks built with this manager, and the static handle methods apply such
 * results to the manager passed to them. Purchases started by launchPurchaseFlow arrive in
 * onPurchasesUpdated, are acknowledged when needed, and end in setAdFree, which stores the flag,
 * tells the listener and sends a local broadcast.
 */
package jf.dictionary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Arrays;
import java.util.List;

import util.TextHelper;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Process-wide singleton, created lazily by getInstance and never cleared.
     */
    private static BillingManager instance;
    /**
     * Only the application context is kept, so the singleton holds no reference to the Activity or
     * other short-lived context that was passed in.
     */
    private final Context appContext;
    private BillingClient billingClient;
    /**
     * Null until a product details query succeeds; getRemoveAdsPrice and launchPurchaseFlow both
     * refuse to work while it is null.
     */
    private ProductDetails removeAdsProductDetails;
    /**
     * At most one listener at a time; it is called from setAdFree and on purchase errors.
     */
    private PurchaseStatusListener purchaseStatusListener;

    private BillingManager(Context context) {
        this.appContext = context.getApplicationContext();
        billingClient = BillingClient.newBuilder(appContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Synchronized so two threads cannot build two billing clients; the context matters only on
     * the first call and later arguments are ignored.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    /**
     * Both paths run the same two queries, so calling this on a ready client just refreshes
     * ownership and product details; launchPurchaseFlow relies on this to retry loading details.
     */
    public void startConnection() {
        if (billingClient.isReady()) {
            queryPurchases();
            queryProductDetails();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                    queryProductDetails();
                } else {
                    billingResult.getDebugMessage();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Only a ready client is ended; the field keeps the same client object, which a later
     * startConnection reuses.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Reads the persisted flag without needing an instance or a billing connection; it returns
     * false when the key was never written, and it uses the same key that setAdFree writes.
     */
    public static boolean isAdFree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("ad_free", false);
    }

    /**
     * Returns null until details are loaded or when there is no offer. Otherwise it uses the first
     * offer and the phase chosen by TextHelper.getFromEnd(phases, 1); a formatted price of "$1.99"
     * becomes "$1.99/- month".
     */
    public String getRemoveAdsPrice() {
        if (removeAdsProductDetails == null) {
            return null;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers = removeAdsProductDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }

        ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
        ProductDetails.PricingPhases pricingPhases = offer.getPricingPhases();
        List<ProductDetails.PricingPhase> phases = pricingPhases.getPricingPhaseList();

        if (!phases.isEmpty()) {
            ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) TextHelper.getFromEnd(phases, 1);
            return phase.getFormattedPrice() + "/- month";
        }

        return null;
    }

    public boolean isProductDetailsLoaded() {
        return removeAdsProductDetails != null;
    }

    /**
     * Returns true only when Play accepted the launch; the purchase itself is reported later
     * through onPurchasesUpdated. If details are missing, it starts a requery and reports an
     * error, so the caller must try again once the details have arrived.
     */
    public boolean launchPurchaseFlow(Activity activity) {
        if (removeAdsProductDetails == null) {
            startConnection(); // Attempt to refresh details
            if (purchaseStatusListener != null) {
                purchaseStatusListener.onPurchaseError("Purchase details not loaded. Please try again in a moment.");
            }
            return false;
        }

        List<ProductDetails.SubscriptionOfferDetails> offers = removeAdsProductDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            if (purchaseStatusListener != null) {
                purchaseStatusListener.onPurchaseError("Subscription offers not found.");
            }
            return false;
        }

        // Uses the first offer's token, which is the same offer getRemoveAdsPrice shows.
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(removeAdsProductDetails)
                        .setOfferToken(offers.get(0).getOfferToken())
                        .build();

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Arrays.asList(productDetailsParams))
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();

        if (responseCode != BillingClient.BillingResponseCode.OK
                && responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                && responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            billingResult.getDebugMessage();
        }

        // ITEM_ALREADY_OWNED and USER_CANCELED also return false, though neither produces an error
        // callback.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * A result of OK with a null purchase list does not match the first branch and falls through
     * to the last one, so it is reported as a failure.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User canceled; not reported as an error
            return;
        } else {
            billingResult.getDebugMessage();
            if (purchaseStatusListener != null) {
                purchaseStatusListener.onPurchaseError("Purchase failed. Please try again.");
            }
        }
    }

    /**
     * Ignores other products and any purchase not yet in the PURCHASED state, such as a pending
     * one. An unacknowledged purchase turns ad-free on only after the acknowledge call succeeds.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getProducts().contains(Constants.IAP_PRODUCT_ID)) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                } else {
                    setAdFree(true);
                }
            }
        }
    }

    /**
     * A failed acknowledgement leaves the stored flag unchanged.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new BillingCallbacks(this));
    }

    static void handleAcknowledgeResult(BillingManager manager, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.setAdFree(true);
        } else {
            result.getDebugMessage();
        }
    }

    /**
     * The product is queried as a subscription; if it is not configured that way, the returned
     * list is empty and the details stay null.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constants.IAP_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(Arrays.asList(product))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new BillingCallbacks(this));
    }

    /**
     * Keeps only the first entry. A failed query or an empty list leaves any previously stored
     * details in place.
     */
    static void handleProductDetailsResult(BillingManager manager, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                manager.removeAdsProductDetails = productDetailsList.get(0);
                manager.removeAdsProductDetails.getName();
                manager.getRemoveAdsPrice();
            }
        } else {
            billingResult.getDebugMessage();
        }
    }

    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new BillingCallbacks(this));
    }

    /**
     * Recomputes ownership from scratch, so an empty or null list stores false and removes ad-free
     * after a subscription ends. A failed query leaves the stored flag untouched. An owned but
     * unacknowledged purchase counts as active right away, and it is also sent for
     * acknowledgement.
     */
    static void handlePurchasesQueryResult(BillingManager manager, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean hasActivePurchase = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getProducts().contains(Constants.IAP_PRODUCT_ID) &&
                        purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        hasActivePurchase = true;
                        if (!purchase.isAcknowledged()) {
                            manager.acknowledgePurchase(purchase);
                        }
                    }
                }
            }
            manager.setAdFree(hasActivePurchase);
        } else {
            billingResult.getDebugMessage();
        }
    }

    /**
     * apply() writes to disk in the background, while the in-memory value seen by isAdFree changes
     * at once. This runs even when the state is unchanged, so the listener and the broadcast fire
     * on every query result.
     */
    private void setAdFree(boolean state) {
        SharedPreferences prefs = appContext.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ad_free", state);
        editor.apply();

        if (purchaseStatusListener != null) {
            purchaseStatusListener.onPurchaseStatusChanged(state);
        }

        // Reaches only receivers registered through LocalBroadcastManager in this process; the
        // extra carries the new state under the same key as the preference.
        Intent intent = new Intent("com.jfdictionary.ACTION_AD_FREE_STATUS_CHANGED");
        intent.putExtra("ad_free", state);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public interface PurchaseStatusListener {
        void onPurchaseStatusChanged(boolean isAdFree);
        void onPurchaseError(String errorMessage);
    }

    /**
     * Replaces any earlier listener; the singleton keeps a strong reference to it until it is
     * removed or replaced.
     */
    public void setPurchaseStatusListener(PurchaseStatusListener listener) {
        this.purchaseStatusListener = listener;
    }

    /** Clears the listener only if it is still this one: a newer screen may have replaced it. */
    public void removePurchaseStatusListener(PurchaseStatusListener listener) {
        if (purchaseStatusListener == listener) {
            purchaseStatusListener = null;
        }
    }
}
