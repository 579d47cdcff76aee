// Stand-in for Google Play Billing (ProductDetails): a plain stand-in, the real Play service can't be reached here.
// Any queried subscription has one monthly offer priced PRICE; one-time products have no offers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    static final String PRICE = "\u20b949.00";

    final String productId;
    final String productType;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.offers = BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails("offer-" + productId)) : null;
    }

    /** The product id in words: "remove_ads" gives "Remove ads". */
    public String getName() {
        // The real ProductDetails returns the name entered for the product in the Play Console,
        // not one derived from its id.
        String words = productId.replace('_', ' ').replace('.', ' ');
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases = new PricingPhases();

        SubscriptionOfferDetails(String offerToken) { this.offerToken = offerToken; }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = Collections.singletonList(new PricingPhase());

        PricingPhases() {}

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        PricingPhase() {}

        /**
         * Returns the fixed PRICE for every product and phase; real details give the price set for
         * that product and offer.
         */
        public String getFormattedPrice() { return PRICE; }
    }
}
