// Stand-in for Play Billing (com.android.billingclient:billing is not served by any registry here),
// written from the calls in app/billing/BillingManager.java; it has only the members the app calls.
// It answers "unpaid": it connects, lists the app's three products, reports no purchases and cancels
// every purchase flow. Only a test's own call to completePurchaseForTest makes a purchase succeed;
// disconnectForTest and resetForTest are the tests' other hooks.
// Results reach the listeners on the main thread, as posted messages.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    // The store's products: id (as in res/values/strings_billing.xml), type, formatted price,
    // billing period (subscriptions only).
    private static final String[][] PRODUCTS = {
            {"com.tallevan.core.pro", "inapp", "$9.99", null},
            {"com.tallevan.core.year", "subs", "$29.99", "P1Y"},
            {"com.tallevan.core.week", "subs", "$2.99", "P1W"},
    };
    private static final String CURRENCY_CODE = "USD";

    // Purchases made by completePurchaseForTest; empty otherwise.
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * TEST ONLY: the app never calls this. Buys productId (one of PRODUCTS) in this stand-in: from now on
     * queryPurchasesAsync returns the purchase (PURCHASED, not yet acknowledged) and a purchase
     * flow for productId ends with it (OK) instead of USER_CANCELED.
     */
    public static void completePurchaseForTest(String productId) {
        purchases.add(new Purchase(productId, find(productId)[1], "test-token-" + productId));
    }

    /** TEST ONLY: forgets every purchase that completePurchaseForTest made, as for a new store account. */
    public static void resetForTest() {
        purchases.clear();
    }

    /**
     * TEST ONLY: the connection to the store drops. The client is not ready until it is connected
     * again; the state listener hears of it (onBillingServiceDisconnected) in a posted message.
     */
    public void disconnectForTest() {
        ready = false;
        mainHandler.post(stateListener::onBillingServiceDisconnected);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK));
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String[] row = find(product.productId);
            if (row != null && row[1].equals(product.productType)) {
                details.add(new ProductDetails(row[0], row[2], CURRENCY_CODE, row[3]));
            }
        }
        mainHandler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(OK), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(OK), found));
    }

    /** Returns OK (the flow was shown); the outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        Purchase bought = null;
        for (Purchase purchase : purchases) {
            if (purchase.productId.equals(productId)) {
                bought = purchase;
            }
        }
        if (bought == null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(USER_CANCELED), null));
        } else {
            List<Purchase> result = Collections.singletonList(bought);
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(OK), result));
        }
        return new BillingResult(OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchases) {
            if (purchase.purchaseToken.equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(OK)));
    }

    private static String[] find(String productId) {
        for (String[] row : PRODUCTS) {
            if (row[0].equals(productId)) {
                return row;
            }
        }
        return null;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
