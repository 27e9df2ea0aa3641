/*
 * Each asynchronous call posts its listener callback to the main looper, so a caller receives the
 * answer only after its own call has returned and the looper has run. The nested Builder shadow
 * makes every BillingClient.Builder.build() return a new instance, and each instance has its own
 * ready flag. startConnection and endConnection set that flag, which isReady reports; the query
 * methods never check it. Calls the app never makes throw UnsupportedOperationException, so any
 * unexpected use fails the test at once.
 */
package com.renrito.colorcatch.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play's billing service, which can't be reached here: the client that the real
 * billing 4.0.0 builder hands out (through a Robolectric shadow of BillingClient.Builder, registered
 * in robolectric.properties; Robolectric can't instrument the real BillingClientImpl). It answers on
 * the main thread, as the service does: the connection is set up OK; the purchases
 * query answers OK with no purchases (nothing is paid here); the SKU details query answers for the
 * SKUs asked that stubs/billing/skus.csv holds (path relative to the repo root), with their title
 * and price; the purchase flow answers that the user cancelled, as no payment can be made here. A
 * purchase only comes from a test's own call of the app's purchases listener.
 */
public class BillingStandIn extends BillingClient {
    /**
     * The path is relative, so it resolves against the JVM's working directory; tests must run
     * from the repository root or every SKU query fails.
     */
    private static final Path SKUS = Paths.get("stubs", "billing", "skus.csv");

    /**
     * Set before the setup callback is posted, so isReady already returns true when
     * onBillingSetupFinished runs.
     */
    private boolean ready;

    /**
     * While this shadow is registered, Robolectric runs this build() in place of the real
     * builder's.
     */
    @Implements(BillingClient.Builder.class)
    public static class Builder {
        @Implementation
        protected BillingClient build() {
            return new BillingStandIn();
        }
    }

    /**
     * Builds a result that carries only a response code; no debug message is set.
     */
    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Handler.post always queues, even on the main thread, so answers run in posting order when
     * the test lets the looper run, never inside the calling method.
     */
    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        answer(() -> listener.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)));
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // skuType is ignored, so in-app and subscription queries both get the same empty list.
        answer(() -> listener.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            // Reads the whole file on every query; subList(1, size) skips the first row as a
            // header.
            List<String> rows = Files.readAllLines(SKUS);
            for (String row : rows.subList(1, rows.size())) {
                // Rows are sku;title;price, so a row such as sku1;Title;$1.00 gives productId
                // sku1, title Title and price $1.00; a row with fewer than three fields throws,
                // and the catch below wraps that exception.
                String[] fields = row.split(";");
                // Only requested SKUs are returned, in file order rather than request order; a
                // requested SKU missing from the file is simply absent from the answer.
                if (params.getSkusList().contains(fields[0])) {
                    // The JSON has only productId, type, title and price; type is copied from the
                    // request, so one row serves both in-app and subscription queries.
                    found.add(new SkuDetails(new JSONObject().put("productId", fields[0]).put("type", params.getSkuType())
                            .put("title", fields[1]).put("price", fields[2]).toString()));
                }
            }
        } catch (Exception e) {
            // A read or parse failure, including a missing file, fails the calling test
            // synchronously, and the listener never gets an answer.
            throw new IllegalStateException(e);
        }
        // found is complete before posting, so the callback never sees a partial list.
        answer(() -> listener.onSkuDetailsResponse(result(BillingClient.BillingResponseCode.OK), found));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returned synchronously, and no purchases listener is ever called, so the app's purchase
        // flow always ends as a cancellation.
        return result(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Answers OK whatever the params hold, so any acknowledgement succeeds.
        answer(() -> listener.onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK)));
    }

    /** Not used by the app. */
    @Override
    public int getConnectionState() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        throw new UnsupportedOperationException();
    }
}
