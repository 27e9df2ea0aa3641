package com.renrito.colorcatch.inapp;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renrito.davies_colorgram.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PurchaseListener;

/**
 * Purchases are observed from {@link BillingClientLifecycle}, which uses the
 * {@link BillingClient} to connect to Play Billing.
 */

public class BillingClientLifecycle implements PurchasesResponseListener, LifecycleObserver, BillingClientStateListener, SkuDetailsResponseListener, PurchaseListener {

    private static final String TAG = "BillingLifecycle";

    public Application application;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    public static volatile BillingClientLifecycle instance;

    /**
     * Client to Play Billing, built and connected in {@link #create()}.
     */
    public BillingClient billingClient;

    public MutableLiveData<List<Purchase>> purchasesResult = new MutableLiveData<>();

    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();
    public List<String> skus;

    /**
     * Lifecycles observing this shared instance; the client is ended when the last one is destroyed.
     */
    public int observerCount;

    public BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Only the Application from the first call is kept; later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (instance == null) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new BillingClientLifecycle(application);
                }
            }
        }
        return instance;
    }

    /**
     * In order to make async calls to BillingClient you need a BillingClient reference.
     * To get a reference to the BillingClient you can connect to the Google Play by calling
     * the startConnection() method and implementing the BillingClientStateListener's
     * onBillingSetupFinished() callback method. This connection is referred as
     * "StartConnection call" in the documentation.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {

        // reading in app skus
        // to keep the number changable without producing other side effects
        // we read all values from outside
        String[] in_app_skus_arr = application.getResources().getStringArray(R.array.shop_swatch_list);
        // The list is read-only, since it is both the request list and the expected count in
        // onSkuDetailsResponse.
        skus = Collections.unmodifiableList(Arrays.asList(in_app_skus_arr));

        observerCount++;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(application)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        if (!billingClient.isReady()) {
            Log.d(TAG, "ON_CREATE");
            // Creates a BillingClient and starts the connection
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (--observerCount > 0) {
            return;
        }
        if (billingClient.isReady()) {
            Log.d(TAG, "ON_DESTROY");
            billingClient.endConnection();
        }
        billingClient = null;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Both queries are started only after a successful setup. Any other result is only logged,
        // and nothing is queried.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            // This doesn't mean that your app is set up correctly in the console -- it just
            // means that you have a connection to the Billing service.
            querySkuDetails();
            queryPurchases();
        }
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!billingClient.isReady()) {
            Log.d(TAG, "Billing Client not ready");
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * Listener to the updated purchases events
     *
     * @param billingResult contains the response code
     * @param purchases     list of updated purchases if present
     */
    @Override
    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        // Only OK is handled. Every other response code, including a user cancel, is logged and
        // not published.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    // On OK with no list, null is still published, so observers must handle a null
                    // list.
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
        }
    }

    /**
     * Publishes the given purchases to the observers.
     *
     * @param _purchases the List of purchases to process.
     */
    public final void processPurchases(@Nullable List<Purchase> _purchases) {

        if (_purchases != null) {
            Log.d(TAG, "processPurchases: " + _purchases.size() + " purchase(s)");

        }
        if (shouldSkipProcessing(_purchases)) {
            return;
        }

        // postValue can be used from any thread, since billing callbacks are not tied to the main
        // thread.
        purchasesResult.postValue(_purchases);
        purchasesLiveData.postValue(_purchases);
        if (_purchases != null) {
            logAcknowledgementStatus(_purchases);
            for (Purchase purchase : _purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged() && billingClient != null) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                            result -> Log.d(TAG, "acknowledgePurchase: " + result.getResponseCode()));
                }
            }
        }
    }

    /**
     * Returns false for every input, so every list, including null, reaches the observers.
     */
    public final boolean shouldSkipProcessing(@Nullable List<Purchase> _purchases) {
        // nothing to do
        return false;
    }

    /**
     * Log the number of purchases that are acknowledge and not acknowledged.
     *
     * @param purchases The list of purchases to log.
     */
    public final void logAcknowledgementStatus(List<Purchase> purchases) {
        int acknowledgedCounter = 0;
        int unacknowledgedCounter = 0;
        for (Purchase purchase : purchases) {
            if (purchase.isAcknowledged()) {
                acknowledgedCounter++;
            } else {
                unacknowledgedCounter++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + acknowledgedCounter +
                " unacknowledged=" + unacknowledgedCounter);
    }

    /**
     * Receives the {@link SkuDetails} requested in {@link #querySkuDetails()}.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                int expectedSkuDetailsCount = skus.size();
                if (skuDetailsList == null) {
                    // An empty map is posted so observers still get a value when nothing was
                    // returned.
                    skuDetailsLiveData.postValue(Collections.emptyMap());
                    Log.e(TAG, "onSkuDetailsResponse: " +
                            "Expected " + expectedSkuDetailsCount + ", " +
                            "Found null SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console."
                    );
                } else {
                    Map<String, SkuDetails> newSkuDetailsMap = new HashMap<>();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // SKUs returned more than once collapse into one key, so the count below
                        // is of distinct SKUs.
                        newSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                    skuDetailsLiveData.postValue(newSkuDetailsMap);
                    int foundSkuDetailsCount = newSkuDetailsMap.size();
                    // A mismatch means some requested SKUs were not returned. The SKUs that were
                    // found are still posted.
                    if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                        Log.i(TAG, "onSkuDetailsResponse: " +
                                "Found " + foundSkuDetailsCount + " SkuDetails");
                    } else {
                        Log.e(TAG, "onSkuDetailsResponse: " +
                                "Expected " + expectedSkuDetailsCount + ", " +
                                "Found " + foundSkuDetailsCount + " SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console."
                        );
                    }
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }

    }

    public void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skus)
                .build();

        billingClient.querySkuDetailsAsync(params, this);
    }

    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.i(TAG, "Unable to query purchases: Client is not ready");
            return;
        }
        // query for inapp purchases
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
        // This path reaches the same observers as onQueryPurchasesResponse. Unlike that method, it does
        // not check the response code.
        processPurchases(list);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
