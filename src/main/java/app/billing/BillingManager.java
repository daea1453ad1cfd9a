/*
 * Singleton over the Play Billing client, with all state held in static fields. init loads product
 * ids and labels from string resources, then builds and connects a client that reports both
 * purchase updates and connection events back to this object. When setup succeeds, it queries
 * prices for one in-app product and two subscriptions to fill the display-text getters, and
 * queries owned purchases to set the connected flag. The launch methods fetch product details
 * again, and a listener bound to the activity starts the purchase screen. New purchases of the
 * three ids are acknowledged, after which the registered PurchaseListener is told it is ready.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import logging.ErrorLog;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import imageloader.StringRes;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    public static final BillingManager INSTANCE = new BillingManager();

    /**
     * Product ids are null until init runs, and every query and purchase match compares against
     * them.
     */
    private static String PRODUCT_YEAR_SUBSCRIPTION;
    private static String PRODUCT_WEEK_SUBSCRIPTION;
    private static String SPECIAL_OFFER;

    private static String SKU_MAIN_PURCHASE;
    /**
     * Label prefixes that the setters and formatYearPerWeekText join with prices.
     */
    private static String YEAR_LABEL;
    private static String PER_WEEK_LABEL;
    private static String WEEK_LABEL;
    private static String PRO_VERSION_LABEL;
    private static BillingClient billingClient;

    private static PurchaseListener listener;

    /**
     * Returned by isReady. Inside this class it is only ever set to true: by a restore response or
     * by a successful acknowledgment.
     */
    private static boolean connected;
    /**
     * Display strings start empty and fill in asynchronously when product details arrive, so the
     * getters can return empty text before that.
     */
    private static String proVersionText = "";
    private static String specialOfferText = "";
    private static String yearlyPrice = "";
    private static String weeklyText = "";
    private static String yearPerWeekText = "";

    private BillingManager() {

    }

    /**
     * Must run before any launch method or callback, because those read the ids and billingClient
     * assigned here. Calling it again builds a fresh client, starts its connection and replaces
     * the stored reference.
     */
    public final void init(Context context) {
        BillingManager.SKU_MAIN_PURCHASE = context.getString(StringRes.sku_main_purchase);
        BillingManager.PRODUCT_YEAR_SUBSCRIPTION = context.getString(StringRes.product_year_subscription);
        BillingManager.PRODUCT_WEEK_SUBSCRIPTION = context.getString(StringRes.product_week_subscription);
        BillingManager.YEAR_LABEL = context.getString(StringRes.sub_year);
        BillingManager.PER_WEEK_LABEL = context.getString(StringRes.sub_year2);
        BillingManager.WEEK_LABEL = context.getString(StringRes.sub_week);
        BillingManager.PRO_VERSION_LABEL = context.getString(StringRes.pro_version);
        BillingManager.SPECIAL_OFFER = context.getString(StringRes.sub_year_special);
        BillingClient billingClient = BillingClient
                .newBuilder(context.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(this);
        BillingManager.billingClient = billingClient;
    }

    /**
     * Reflects ownership as recorded by the restore and acknowledgment paths, not the raw
     * connection; the launch methods check billingClient.isReady() instead.
     */
    public final boolean isReady() {
        return connected;
    }

    public final void setListener(PurchaseListener purchaseListener) {
        listener = purchaseListener;
    }

    /**
     * Confirms the client is connected, fetches details for the one-time product, and leaves
     * starting the purchase screen to MainPurchaseLaunchListener. If the client is not ready, the
     * failure is only logged and the user sees no message. billingClient is dereferenced without a
     * null check, so init must have run.
     */
    public final void launchMainPurchase(Activity activity) {
        if (!billingClient.isReady()) {
            String message = "BillingManager is unavailable on purchase request";
            ErrorLog.INSTANCE.report(new BillingException(message));
            return;
        }
        List productList = CollectionsKt.listOf(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingManager.SKU_MAIN_PURCHASE)
                        .setProductType("inapp")
                        .build()
        );
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(params, new MainPurchaseLaunchListener(activity));
    }

    /**
     * Same path as the main purchase but for the weekly subscription id. It uses
     * SubscriptionLaunchListener, because subscriptions need an offer token.
     */
    public final void launchWeeklySubscription(Activity activity) {
        if (!billingClient.isReady()) {
            String message = "BillingManager is unavailable on purchase request";
            ErrorLog.INSTANCE.report(new BillingException(message));
            return;
        }
        List subsList = CollectionsKt.listOf(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingManager.PRODUCT_WEEK_SUBSCRIPTION)
                        .setProductType("subs")
                        .build()
        );
        QueryProductDetailsParams subParams = QueryProductDetailsParams.newBuilder().setProductList(subsList).build();
        billingClient.queryProductDetailsAsync(subParams, new SubscriptionLaunchListener(activity));
    }

    /**
     * Same as the weekly launch but with the yearly subscription id.
     */
    public final void launchYearlySubscription(Activity activity) {
        if (!billingClient.isReady()) {
            String message = "BillingManager is unavailable on purchase request";
            ErrorLog.INSTANCE.report(new BillingException(message));
            return;
        }
        List subsList = CollectionsKt.listOf(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(BillingManager.PRODUCT_YEAR_SUBSCRIPTION)
                        .setProductType("subs")
                        .build()
        );
        QueryProductDetailsParams subParams = QueryProductDetailsParams.newBuilder().setProductList(subsList).build();
        billingClient.queryProductDetailsAsync(subParams, new SubscriptionLaunchListener(activity));
    }

    public static final String getSkuMainPurchase() {
        return SKU_MAIN_PURCHASE;
    }

    public static final String getProductYearSubscription() {
        return PRODUCT_YEAR_SUBSCRIPTION;
    }

    public static final String getProductWeekSubscription() {
        return PRODUCT_WEEK_SUBSCRIPTION;
    }

    public static final BillingClient getBillingClient() {
        return billingClient;
    }

    public static final void setConnected(boolean connected) {
        BillingManager.connected = connected;
    }

    /**
     * Static bridge so the nested listeners can reach the private toast method.
     */
    public static final void showError(BillingManager billingManager, Context context) {
        billingManager.showBillingError(context);
    }

    // Divides the digits of the yearly price by 52 and wraps the result in the localized labels.
    public final String formatYearPerWeekText(String currency) {
        // The cut-off separator is chosen by testing specialOfferText, which holds the label
        // followed by the same price, rather than testing yearlyPrice directly.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        Intrinsics.checkNotNullParameter(currency, "currency");
        numberFormat.setMaximumFractionDigits(2);
        String price = yearlyPrice;
        String digitText, perWeek;
        if (StringsKt.contains(specialOfferText, ".", false)) {
            // Example: "$29.99" becomes "$29", then the digits "29", and 29/52 is about 0.5577,
            // formatted to at most two fraction digits as 0.56 with the locale's separator.
            price  = StringsKt.substringBefore(price, ".", price);
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            digitText = digits.toString();
            Intrinsics.checkNotNullExpressionValue(digitText, "toString(...)");
            perWeek = numberFormat.format(Double.parseDouble(digitText)/52);
            Intrinsics.checkNotNullExpressionValue(perWeek, "numberFormat.format(((ye\u2026         .toDouble()/52))");
        } else {
            // Otherwise everything from the last comma is dropped: "1.299,00 €" becomes "1.299",
            // then "1299", and 1299/52 gives 24.98. A price with no comma is kept whole, and a
            // price with no digits makes parseDouble throw.
            price  = StringsKt.substringBeforeLast(price, ",", price);
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < price.length(); i++) {
                char c = price.charAt(i);
                if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
            digitText = digits.toString();
            Intrinsics.checkNotNullExpressionValue(digitText, "toString(...)");
            perWeek = numberFormat.format(Double.parseDouble(digitText)/52);
            Intrinsics.checkNotNullExpressionValue(perWeek, "numberFormat.format(((ye\u2026Digit()}).toDouble()/52))");
        }
        // The currency argument is inserted directly before PER_WEEK_LABEL with no space; the
        // caller passes the ISO code from Currency.toString.
        return "(" + YEAR_LABEL + " " + perWeek + " " + currency + PER_WEEK_LABEL + ")";
    }

    private final void setProVersionText(String price) {
        proVersionText = PRO_VERSION_LABEL + price;
    }

    private final void setWeeklyText(String price) {
        weeklyText = WEEK_LABEL + price;
    }

    /**
     * Stores the bare price as well, because formatYearPerWeekText parses yearlyPrice; this must
     * run before that method.
     */
    private final void updateYearlyOffer(String price) {
        specialOfferText = SPECIAL_OFFER + price + "\n";
        yearlyPrice = price;
    }

    private final void showBillingError(Context context) {
        Toast.makeText(context.getApplicationContext(), "Billing error.\nImpossible to make a payment.\nPlease, try again later.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Response code 0 is OK. A missing listener makes checkNotNull throw, so setListener must be
     * called before any purchase can be acknowledged.
     */
    private static final void onPurchaseAcknowledged(BillingResult result) {
        if (result != null && result.getResponseCode() == 0) {
            connected = true;
            PurchaseListener current = listener;
            Intrinsics.checkNotNull(current);
            current.onReady();
        }
    }

    /**
     * Requires response code 0 and a non-empty list. Only the first entry is read, and its
     * one-time offer must exist or checkNotNull throws.
     */
    private static final void onMainProductDetails(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "br");
        Intrinsics.checkNotNullParameter(list, "productDetailsList");
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = ((ProductDetails) list.get(0)).getOneTimePurchaseOfferDetails();
        Intrinsics.checkNotNull(offerDetails);
        String price = offerDetails.getFormattedPrice();
        Intrinsics.checkNotNullExpressionValue(price, "productDetailsList[0].on\u2026rDetails!!.formattedPrice");
        INSTANCE.setProVersionText(price);
    }

    /**
     * Each subscription is classified by the character at index 2 of the billing period of its
     * first offer's first pricing phase. "P1W" yields "W" and goes to the weekly text; any other
     * unit, such as "P1Y" yielding "Y", takes the yearly branch.
     */
    private static final void onSubscriptionDetails(BillingResult billingResult, List list) {
        Intrinsics.checkNotNullParameter(billingResult, "br");
        Intrinsics.checkNotNullParameter(list, "productDetailsList");
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        for (ProductDetails product : (List<ProductDetails>) list) {
            List offers = product.getSubscriptionOfferDetails();
            Intrinsics.checkNotNull(offers);
            String periodUnit = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0))
                    .getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod().substring(2, 3);
            Intrinsics.checkNotNullExpressionValue(periodUnit, "substring(...)");
            if (periodUnit.equals("W")) {
                BillingManager billingManager = INSTANCE;
                offers = product.getSubscriptionOfferDetails();
                Intrinsics.checkNotNull(offers);
                String price = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0))
                        .getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                Intrinsics.checkNotNullExpressionValue(price, "product.subscriptionOffe…aseList[0].formattedPrice");
                billingManager.setWeeklyText(price);
            } else {
                BillingManager billingManager = INSTANCE;
                offers = product.getSubscriptionOfferDetails();
                Intrinsics.checkNotNull(offers);
                String price = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0))
                        .getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                Intrinsics.checkNotNullExpressionValue(price, "product.subscriptionOffe…aseList[0].formattedPrice");
                // The yearly price must be stored before formatYearPerWeekText, which reads
                // yearlyPrice and specialOfferText.
                billingManager.updateYearlyOffer(price);

                offers = product.getSubscriptionOfferDetails();
                Intrinsics.checkNotNull(offers);
                String currencyAsText = Currency.getInstance(((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offers.get(0))
                        .getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode()).toString();
                Intrinsics.checkNotNullExpressionValue(currencyAsText, "currency.toString()");
                yearPerWeekText = INSTANCE.formatYearPerWeekText(currencyAsText);
            }
        }
    }

    /**
     * Picks the first purchase that names one of the three ids and has state 1 (PURCHASED), so
     * pending or unrelated entries are skipped. Only that purchase is handled, and if it is
     * already acknowledged the method returns without notifying the listener.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.getResponseCode() != 0 || purchases == null) {
            return;
        }
        Object obj = null;
        Iterator iterator = purchases.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            Purchase it = (Purchase) next;
            if (
                    (it.getProducts().contains(SKU_MAIN_PURCHASE) ||
                            it.getProducts().contains(PRODUCT_WEEK_SUBSCRIPTION) ||
                            it.getProducts().contains(PRODUCT_YEAR_SUBSCRIPTION)) &&
                            (it.getPurchaseState() == 1)
            ) {
                obj = next;
                break;
            }
        }

        Purchase purchase = (Purchase) obj;
        if (purchase != null) {
            if (purchase.isAcknowledged()) {
                return;
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            Intrinsics.checkNotNullExpressionValue(acknowledgePurchaseParams, "newBuilder().setPurchase…it.purchaseToken).build()");
            BillingClient client = billingClient;
            Intrinsics.checkNotNull(client);
            // The acknowledgment result goes to onPurchaseAcknowledged, which sets connected and
            // calls the listener.
            client.acknowledgePurchase(acknowledgePurchaseParams, result -> {
                onPurchaseAcknowledged(result);
            });
        }
    }

    /**
     * A failed setup is only logged; this method does not retry. Success starts four independent
     * async queries: details for the one-time product, details for both subscriptions in one
     * request, and owned purchases per product type through one shared restore listener. Their
     * callbacks may arrive in any order.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.getResponseCode() != 0) {
            String message = "Billing connection error. code = " + billingResult.getResponseCode();
            ErrorLog.INSTANCE.report(new BillingException(message));
        } else {
            List productList = CollectionsKt.listOf(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(SKU_MAIN_PURCHASE).setProductType("inapp").build()
            );
            List subsList = CollectionsKt.mutableListOf(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_YEAR_SUBSCRIPTION).setProductType("subs").build(),
                    QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_WEEK_SUBSCRIPTION).setProductType("subs").build()
            );
            QueryProductDetailsParams.Builder productParams = QueryProductDetailsParams.newBuilder().setProductList(productList);
            Intrinsics.checkNotNullExpressionValue(productParams, "newBuilder().setProductList(productList)");

            QueryProductDetailsParams.Builder subParams = QueryProductDetailsParams.newBuilder().setProductList(subsList);
            Intrinsics.checkNotNullExpressionValue(subParams, "newBuilder().setProductList(subsList)");

            BillingClient client = billingClient;
            Intrinsics.checkNotNull(client);
            client.queryProductDetailsAsync(productParams.build(), (result, details) -> {
                onMainProductDetails(result, details);
            });
            client.queryProductDetailsAsync(subParams.build(), (result, details) -> {
                onSubscriptionDetails(result, details);
            });
            PurchaseRestoreListener purchaseRestoreListener = new PurchaseRestoreListener();
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), purchaseRestoreListener);
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchaseRestoreListener);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingClient client = billingClient;
        Intrinsics.checkNotNull(client);
        client.startConnection(this);
    }

    /**
     * The getters return empty text until the matching details callback has run.
     */
    public final String getProVersionText() {
        return proVersionText;
    }

    public final String getWeeklyText() {
        return weeklyText;
    }

    public final String getYearPerWeekText() {
        return yearPerWeekText;
    }

    public final String getSpecialOfferText() {
        return specialOfferText;
    }

    /**
     * Shared by the in-app and subscription restore queries; either response can set connected to
     * true.
     */
    private static final class PurchaseRestoreListener implements PurchasesResponseListener {
        public PurchaseRestoreListener() {
        }

        /**
         * Response code 7 sets connected without examining the list.
         */
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List pList) {
            Intrinsics.checkNotNullParameter(billingResult, "billingResult");
            Intrinsics.checkNotNullParameter(pList, "purchaseList");
            // Response code 7: the item is already owned.
            if (billingResult.getResponseCode() == 7) {
                setConnected(true);
            } else {
                // Takes the first purchase that names one of the three ids and is already
                // acknowledged. Unacknowledged purchases are skipped, and purchase state is not
                // checked here.
                Object obj = null;
                Iterator iterator = pList.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Purchase item = (Purchase)next;
                    if (!item.getProducts().contains(BillingManager.getSkuMainPurchase()) &&
                            !item.getProducts().contains(BillingManager.getProductYearSubscription()) &&
                            !item.getProducts().contains(BillingManager.getProductWeekSubscription())) {
                        continue;
                    }
                    if (!item.isAcknowledged()) {
                        continue;
                    }
                    obj = next;
                    break;
                }

                if ((Purchase)obj != null) {
                    setConnected(true);
                }
            }


        }
    }

    /**
     * Keeps the activity from the launch call because launchBillingFlow needs it when the async
     * details response arrives.
     */
    private static final class SubscriptionLaunchListener implements ProductDetailsResponseListener {
        private final Activity activity;

        public SubscriptionLaunchListener(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.activity = activity;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
            Intrinsics.checkNotNullParameter(billingResult, "billingResult");
            Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");
            // A failed or empty response shows the toast on the application context instead of
            // launching.
            if (billingResult.getResponseCode() != 0 || productDetailsList.isEmpty()) {
                BillingManager billingManager = BillingManager.INSTANCE;
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
                BillingManager.showError(billingManager, applicationContext);
            } else {
                // Uses the first offer of the first product. A null offer list leaves the token
                // null, so checkNotNull throws, and an empty offer list makes get(0) throw.
                List offers = ((ProductDetails) productDetailsList.get(0)).getSubscriptionOfferDetails();
                ProductDetails.SubscriptionOfferDetails offerDetails = offers == null ? null
                        : (ProductDetails.SubscriptionOfferDetails) offers.get(0);
                String offerToken = offerDetails == null ? null : offerDetails.getOfferToken();
                Intrinsics.checkNotNull(offerToken);
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails((ProductDetails) productDetailsList.get(0))
                        .setOfferToken(offerToken)
                        .build();
                List productDetailsParamsList = CollectionsKt.listOf(productDetailsParams);
                BillingClient client = BillingManager.getBillingClient();
                Intrinsics.checkNotNull(client);
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                );
            }
        }
    }

    /**
     * One-time product path: it launches with the product details only and no offer token.
     */
    private static final class MainPurchaseLaunchListener implements ProductDetailsResponseListener {
        private final Activity activity;

        public MainPurchaseLaunchListener(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.activity = activity;
        }

        @Override
        public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
            Intrinsics.checkNotNullParameter(billingResult, "billingResult");
            Intrinsics.checkNotNullParameter(productDetailsList, "productDetailsList");
            if (billingResult.getResponseCode() != 0 || productDetailsList.isEmpty()) {
                BillingManager billingManager = BillingManager.INSTANCE;
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
                BillingManager.showError(billingManager, applicationContext);
            } else {
                List productDetailsParamsList = CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails((ProductDetails) productDetailsList.get(0))
                        .build()
                );
                BillingClient client = BillingManager.getBillingClient();
                Intrinsics.checkNotNull(client);
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()
                );
            }
        }
    }

    /**
     * Only passed to ErrorLog.report in this class, never thrown.
     */
    private static final class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
            Intrinsics.checkNotNullParameter(message, "s");
        }
    }

    /**
     * Registered through setListener; onReady fires after a purchase acknowledgment returns code
     * 0.
     */
    public interface PurchaseListener {
        void onReady();
    }
}
