// Stand-in for Play Billing (com.android.billingclient:billing is not served by any registry here),
// written from the calls in app/billing/BillingManager.java; it has only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    /** getPurchaseState() of a completed purchase. */
    static final int PURCHASED = 1;

    final String productId;
    final String productType;
    final String purchaseToken;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
