/*
 * Shows a swatch for purchase and starts its in-app billing flow. onCreate fills the image, name,
 * page list and cached price from the application's currentSwatch. It then adds the shared
 * BillingClientLifecycle as an observer of this activity's lifecycle and listens to its purchase
 * list, setting status 1 on currentSwatch when a purchased entry's first SKU equals the swatch's
 * in-app id. buySwatchOnClick finds that id in the SKU details map published by the billing
 * lifecycle and launches the flow from it. Back and background taps both finish with
 * RESULT_CANCELED and close=false, and a background tap also adds outTouch=true.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.inapp.BillingClientLifecycle;
import com.renrito.davies_colorgram.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import unnamed.Logger;
import unnamed.StringChecks;
import unnamed.SwatchPagesAdapter;

public class SwatchBuyActivity extends BaseActivity {

    /**
     * Refers to the billing lifecycle's own LiveData, assigned in onCreate; it holds SKU details
     * keyed by SKU id, and its value is null until the billing side posts one.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData;

    public boolean debugEnabled;

    public BillingClientLifecycle billingLifecycle;

    public boolean buyInProgress;

    /**
     * Handles taps on the background; the outTouch extra lets the caller tell this exit apart from
     * back, which sends only close.
     */
    private void closeOnTouch(View v) {
        Logger.log(debugEnabled, 2, "SwatchBuy2", "Back has been pressed");
        final Intent intent = new Intent();
        intent.putExtra("outTouch", true);
        intent.putExtra("close", false);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Logger.log(debugEnabled, 2, "SwatchBuy2", "Back has been pressed");
        final Intent intent = new Intent();
        intent.putExtra("close", false);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives this intent.
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because every Logger call below is gated on this resource flag.
        debugEnabled = getResources().getBoolean(R.bool.dbg_inapp);
        Logger.log(debugEnabled, 2, "SwatchBuy2", "We start the SwatchBuyActivity");

        buyInProgress = false;
        setContentView(R.layout.swatch_buy);

        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        final ImageView descriptionImageView = findViewById(R.id.imageViewSwatchDescription);
        final TextView nameTextView = findViewById(R.id.textViewSwatchName);
        final RecyclerView recyclerView = findViewById(R.id.recyclerViewSwatchPages);
        final Button buyButton = findViewById(R.id.buySwatchButton);

        if (application.currentSwatch != null) {
            InputStream stream;
            try {
                Logger.log(debugEnabled, 2, "SwatchBuy2", "Working Swatch is : " + application.currentSwatch.getName());
                // The asset is read from swatchs/ under the trimmed import path; if opening fails,
                // a warning is logged and the image view keeps whatever the layout gives it.
                stream = getAssets().open("swatchs/" + application.currentSwatch.getImportPath().trim());
                descriptionImageView.setImageBitmap(BitmapFactory.decodeStream(stream));
            } catch (IOException e) {
                Logger.log(Log.WARN, "SwatchBuy2", "Unable to set swatch logo", e);
            }

            nameTextView.setText(application.currentSwatch.getName());

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new SwatchPagesAdapter(application.currentSwatch.getPages(), null));

            // The price is cached in the <package>_prefs file under the in-app id plus "_price";
            // with the empty default the button keeps its plain label, otherwise a label "Buy"
            // becomes "Buy : <price>".
            SharedPreferences prefs = application.getSharedPreferences(getPackageName() + "_prefs", Context.MODE_PRIVATE);

            if (prefs != null) {
                String price = prefs.getString(application.currentSwatch.getInappId() + "_price", "");

                if (StringChecks.isNotEmpty(price)) {
                    buyButton.setText(buyButton.getText() + " : " + price);
                }
            }
        }

        final ConstraintLayout swatchBuyLayout = findViewById(R.id.swatchBuyConstraintLayout);
        if (swatchBuyLayout != null) {
            // A tap anywhere on the root layout dismisses the screen through closeOnTouch.
            swatchBuyLayout.setOnClickListener(v -> closeOnTouch(v));
        }

        // Get the BillingClientLifecycle to be notified of all billing updates.
        billingLifecycle = BillingClientLifecycle.getInstance(application);
        // Add billingLifecycle as LifecycleObserver on current activity lifecycle.
        getLifecycle().addObserver(billingLifecycle);
        // Observe updates posted by billingLifecycle
        skuDetailsLiveData = billingLifecycle.skuDetailsLiveData;

        // With this activity as owner, purchase lists arrive only while the activity is started,
        // and the observer is removed when it is destroyed.
        billingLifecycle.purchasesResult.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {

                // An updated list of Purchase objects will come through when the purchases
                // are updated.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        String sku = purchase.getSkus().get(0);
                        String oldToken = purchase.getPurchaseToken();

                        new StringBuilder().append("Register purchase with sku: ").append(sku).append(", token: ")
                                .append(oldToken);

                        // Only the first SKU of each purchase is compared, and only the PURCHASED
                        // state counts; update() persists the status change.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getSkus().get(0).equals(application.currentSwatch.getInappId())) {
                            Logger.log(debugEnabled, 2, "SwatchBuy2", "Purchase is " + application.currentSwatch.getInappId());
                            application.currentSwatch.setStatus(1);
                            application.currentSwatch.update();
                        }
                    }
                }
            }
        });
    }

    /**
     * buyInProgress blocks repeat taps while a billing flow is being launched.
     */
    public void buySwatchOnClick(View view) {

        if (buyInProgress) {
            return;
        }
        buyInProgress = true;

        final ColorcatchApplication application = ColorcatchApplication.getInstance();

        Logger.log(debugEnabled, 3, "SwatchBuy2", "We start Shop Activity with datas : \n"
                + "- selectedSwatch = " + application.currentSwatch.getName() + "--- with swatchInappID = " + application.currentSwatch.getInappId());

        SkuDetails skuDetails = null;
        // The map is null until SKU details are loaded; once loaded, the current swatch's in-app
        // id selects the entry, and every entry is logged at level 3.
        if (skuDetailsLiveData.getValue() != null) {

            Logger.log(debugEnabled, 3, "SwatchBuy2", "skusWithSkuDetails not null :). size: " + skuDetailsLiveData.getValue().size());
            skuDetails = skuDetailsLiveData.getValue().get(application.currentSwatch.getInappId());

            for (Map.Entry<String, SkuDetails> val : skuDetailsLiveData.getValue().entrySet()) {
                Logger.log(debugEnabled, 3, "SwatchBuy2", "valll: " + val.getKey() + " ::: " + val.getValue());
            }
        }

        // Without details for this id no flow can be built, so the guard is released and the tap
        // does nothing.
        if (skuDetails == null) {
            buyInProgress = false;
            return;
        }

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        String sku = application.currentSwatch.getInappId();
        billingLifecycle.launchBillingFlow(this, billingFlowParams);
        // The guard is cleared as soon as launchBillingFlow returns, so it covers only the launch
        // call itself.
        buyInProgress = false;
    }

}
