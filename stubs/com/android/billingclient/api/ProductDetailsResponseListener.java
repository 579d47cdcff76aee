// Stand-in for Google Play Billing (ProductDetailsResponseListener): a plain stand-in, the real Play service can't be reached here.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
