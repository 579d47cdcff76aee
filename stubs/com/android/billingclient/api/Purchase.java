// Stand-in for Google Play Billing (Purchase): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productId;
    final String productType;
    private final String purchaseToken;
    volatile boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() { return Collections.singletonList(productId); }

    /**
     * Always PURCHASED here; a real purchase can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    public String getPurchaseToken() { return purchaseToken; }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
