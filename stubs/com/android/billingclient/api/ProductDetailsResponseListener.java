// Stand-in for Play Billing (com.android.billingclient:billing is not served by any registry here),
// written from the calls in app/billing/BillingManager.java; it has only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
