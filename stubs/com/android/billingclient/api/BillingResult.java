// Stand-in for Play Billing (com.android.billingclient:billing is not served by any registry here),
// written from the calls in app/billing/BillingManager.java; it has only the members the app calls.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** 0 is OK, 1 USER_CANCELED (see BillingClient). */
    public int getResponseCode() {
        return responseCode;
    }
}
