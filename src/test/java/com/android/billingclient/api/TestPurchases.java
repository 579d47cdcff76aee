/*
 * Lets tests in other packages record a purchase or clear all recorded purchases, by sitting in
 * the billing package and calling BillingClient's package-private test methods.
 */
package com.android.billingclient.api;

/** Test side: reaches the billing stand-in's package-private purchase recording. */
public final class TestPurchases {
    private TestPurchases() {}

    public static void buy(String productId, String productType) {
        BillingClient.recordPurchaseForTest(productId, productType);
    }

    public static void reset() {
        BillingClient.resetForTest();
    }
}
