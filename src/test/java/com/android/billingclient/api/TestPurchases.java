package com.android.billingclient.api;

/** Lets tests in other packages record a purchase in the billing stand-in, or clear the account. */
public final class TestPurchases {

    private TestPurchases() {}

    public static void buy(String productId, String productType) {
        BillingClient.recordPurchaseForTest(productId, productType);
    }

    public static void reset() {
        BillingClient.resetForTest();
    }
}
