/*
 * Lets the user browse the application's shopSwatches on a wheel to pick, favourite or buy one,
 * or, in multi-select mode, flag several owned swatches. onCreate picks the layout and buttons
 * from the is_closest_color_view_type extra and connects BillingClientLifecycle, so purchase and
 * price updates rewrite swatch statuses and cached prices. Every action changes state held by
 * ColorcatchApplication (currentSwatch, swatch flags, the default swatch) and then calls
 * refreshView, which redraws the preview, the buttons and the wheel markers for the item under the
 * wheel. Results return through setResult, using the launching intent as data.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.inapp.BillingClientLifecycle;
import com.renrito.davies_colorgram.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import unnamed.ColorScale;
import unnamed.Logger;
import unnamed.ServiceAvailabilityChecker;
import unnamed.StringChecks;
import unnamed.WheelScrollListener;
import unnamed.TextWheelAdapter;

public class SwatchSelectionActivity extends BaseActivity {

    /**
     * The same object as billingLifecycle.skuDetailsLiveData; it is observed in onCreate to cache
     * each sku's price in preferences.
     */
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData;
    public BillingClientLifecycle billingLifecycle;
    /**
     * The swatch under the wheel when selectSwatch, selectOnlyCurrent or toggleMultiSelect last
     * ran; refreshView uses a local of the same name instead.
     */
    public Swatch selectedSwatch;
	/**
	 * Read once from the is_closest_color_view_type extra. It decides the layout, the button set,
	 * and whether wheel markers show flags or the current swatch.
	 */
	public boolean multiSelectMode;
	/**
	 * The name of currentSwatch on entry; cancel and back use it to restore currentSwatch through
	 * Swatch.findByName.
	 */
	public String originalSwatchName;
	/**
	 * While true, onStop cancels and finishes this screen. selectSwatch clears it before opening
	 * SwatchBuyActivity, and onActivityResult sets it again.
	 */
	public boolean shouldCancelOnStop;
	/**
	 * Before each decode it is set to the preview view's size, then passed to decodeStream as the
	 * padding rect. It is created only when shopSwatches exist.
	 */
	public Rect previewBounds;
	/**
	 * Starts as the swatchId extra (0 if absent) and positions the wheel; selectSwatch later
	 * overwrites it with the current swatch's server id.
	 */
	public long oldSwatchId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		multiSelectMode = intent.getBooleanExtra("is_closest_color_view_type", false);
		if(multiSelectMode) {
			this.setContentView(R.layout.swatch_selection_multi);
		} else {
			this.setContentView(R.layout.swatch_selection);
		}
		// currentSwatch must be non-null here, because its name is read unconditionally.
		ColorcatchApplication application = ColorcatchApplication.getInstance();
		originalSwatchName = application.currentSwatch.getName();
		shouldCancelOnStop = true;

		// Connect to BillingClient
        billingLifecycle = BillingClientLifecycle.getInstance(application);
		// Added as an observer so the billing object receives this activity's lifecycle events.
		getLifecycle().addObserver(billingLifecycle);

		// Observers
		// Update the UI when purchases are updated
        billingLifecycle.purchasesLiveData.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchases) {
                // Null lists are ignored; otherwise statuses are rewritten before the refresh so
                // the wheel and buttons show them.
                if (purchases != null) {
                    handlePurchases(SwatchSelectionActivity.this, purchases);
                    refreshSwatchView();
                }
            }
        });

		// Update the UI such as update the price etc.
        skuDetailsLiveData = billingLifecycle.skuDetailsLiveData;
        skuDetailsLiveData.observe(this, new Observer<Map<String, SkuDetails>>() {
            @Override
            public void onChanged(Map<String, SkuDetails> skuDetailsMap) {
				ColorcatchApplication application = ColorcatchApplication.getInstance();
				String preferenceName = application.getPackageName() + "_prefs";
				SharedPreferences sharedPref = application.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();

				// Only skus in billingLifecycle.skus are stored, each under "<sku>_price" in the
				// "<package>_prefs" file. Skus missing from the map keep their earlier cached
				// price.
				for (String availableItem : billingLifecycle.skus) {
					SkuDetails skuDetails = skuDetailsMap.get(availableItem);
					if (skuDetails != null) {
						editor.putString(availableItem + "_price", skuDetails.getPrice());
						editor.apply();
					}
				}
				refreshSwatchView();
            }
        });

		// With no shop swatches the activity finishes at once, and no buttons or previewBounds are
		// set up.
		if(application.shopSwatches != null) {
			WheelView swatchWheel = findViewById(R.id.swatchWheelView);
			// Every swatch is visible on the wheel at once.
			swatchWheel.setVisibleItems(application.shopSwatches.size());
			swatchWheel.setViewAdapter(new SwatchWheelAdapter(this, application.shopSwatches));
			swatchWheel.addScrollingListener(new WheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					// start scrolling
				}
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// finished scrolling
					refreshSwatchView();
				}
			});
			oldSwatchId = getIntent().getLongExtra("swatchId", 0);
			// The first swatch whose database id equals oldSwatchId becomes current; if none
			// matches, the wheel stays where it is.
			for (int i = 0; i < application.shopSwatches.size(); i++) {
				if (application.shopSwatches.get(i).getDatabaseId() == oldSwatchId) {
					swatchWheel.setCurrentItem(i);
					break;
				}
			}

			if(multiSelectMode) {
				Button multiSelectButton = findViewById(R.id.multiSelectSwatch);
				Button selectAllButton = findViewById(R.id.setSelectAllSwatchs);
				Button doneButton = findViewById(R.id.doneButton);
				multiSelectButton.setOnClickListener((v) -> {onMultiSelectClick(v);});
				selectAllButton.setOnClickListener((v) -> {onSelectAllClick(v);});
				doneButton.setOnClickListener((v) -> {onDoneClick(v);});
			} else {
				View cancelButton = findViewById(R.id.cancelButton);
				ImageButton favoriteButton = findViewById(R.id.setAsFavoriteButton);
				ImageButton selectButton = findViewById(R.id.selectOrShopButton);
				cancelButton.setOnClickListener((v) -> {onCancelClick(v);});
				favoriteButton.setOnClickListener((v) -> {onFavoriteClick(v);});
				selectButton.setOnClickListener((v) -> {onSelectOrShopClick(v);});
			}

			previewBounds = new Rect();
			// previewBounds must exist before this first refresh, because refreshView writes into
			// it.
			refreshView();
		} else {
			finish();
		}
	}

	private static void handlePurchases(SwatchSelectionActivity selectionActivity, List<Purchase> purchases) {
		selectionActivity.applyPurchases(purchases);
	}

	/**
	 * Works in two passes. First, each known sku's swatch whose status is not 6 is reset to 3;
	 * then each returned purchase sets its swatch to 1 if PURCHASED and to 0 otherwise. Example: a
	 * sku at status 1 with no purchase in the list ends at 3.
	 */
	public final void applyPurchases(List<Purchase> purchases) {

		for (String availableItem : billingLifecycle.skus) {
			Swatch swatch = Swatch.findByInappId(availableItem);
			// This makes the swatch state Shop if the swatch is not purchased in GooglePlay
			if (swatch != null && swatch.getStatus().intValue() != 6) {
				swatch.setStatus(3);
				swatch.update();
			}
		}

		for (Purchase purchase : purchases) {
			// process purchases
			Swatch swatch = Swatch.findByInappId(purchase.getSkus().get(0));
			// Only a purchase's first sku is looked up, and a purchase with no matching swatch is
			// skipped.
			if (swatch == null) {
				continue;
			}
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				// activate swatch
				swatch.setStatus(1);
				swatch.update();
			} else {
				swatch.setStatus(0);
				swatch.update();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 645 is the request code selectSwatch uses for SwatchBuyActivity.
		if (requestCode == 645) {
			// Back from the buy screen: leaving this one cancels again, and a bought swatch shows active
			shouldCancelOnStop = true;
			refreshView();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @SuppressLint("NewApi")
	@Override
	public void onStop() {
		// Leaving the screen counts as cancelling: the activity finishes with RESULT_CANCELED and
		// a close=true extra. Only on tablets is a configuration change exempt; on phones the
		// activity finishes even while rotating.
		if(shouldCancelOnStop) {
			boolean onTablet = getResources().getBoolean(R.bool.is_tablet);
			if((!onTablet || !isChangingConfigurations())) {
				Intent intent = new Intent();
				intent.putExtra("close", true);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
		super.onStop();
	}

	private void onMultiSelectClick(final View v) {
        toggleMultiSelect();
    }

	private void onSelectAllClick(final View v) {
		// If any active swatch is unflagged, all active swatches are flagged. Otherwise the
		// selection collapses to the swatch under the wheel, so repeated taps alternate between
		// all and one.
		boolean hasPurchaseableSwatch = false;
		for(Swatch swatch : ColorcatchApplication.getInstance().shopSwatches) {
			if(swatch.isActive() && !swatch.isFlagged()) {
				markAllOwnedSelected();
				hasPurchaseableSwatch = true;
				break;
			}
		}
		if(!hasPurchaseableSwatch) {
			selectOnlyCurrent();
		}
	}

	private void onDoneClick(final View v) {
		// Cleared on the launching intent, which goes back as the result data; the flags were
		// already saved by earlier update calls.
		getIntent().putExtra("is_closest_color_view_type", false);
		setResult(RESULT_OK, getIntent());
		finish();
	}

	private void onCancelClick(final View v) {
		// Restores the entry swatch, which undoes the switch selectSwatch makes before buying.
		ColorcatchApplication.getInstance().currentSwatch = Swatch.findByName(originalSwatchName);
		setResult(RESULT_CANCELED);
		finish();
	}

	private void onFavoriteClick(final View v) {
		setFavoriteSwatch();
	}

	private void onSelectOrShopClick(final View v) {
		selectSwatch();
	}

	public final void selectSwatch() {
		WheelView swatchWheel = findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().shopSwatches.get(swatchWheel.getCurrentItem());
		// An active swatch is returned to the caller at once as newSwatchId with RESULT_OK.
		if(selectedSwatch.isActive()) {
		    // Item has been purchased
			getIntent().putExtra("newSwatchId", selectedSwatch.getDatabaseId());
			getIntent().putExtra("is_closest_color_view_type", false);
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			// Status 3 leads to the buy screen; any other status on an inactive swatch shows the
			// not-available message.
			if (selectedSwatch.getStatus().equals(3)) {
				// When checkNetworkEnabled returns false, the tap does nothing.
				if(ServiceAvailabilityChecker.checkNetworkEnabled(this)) {
					oldSwatchId = ColorcatchApplication.getInstance().currentSwatch.getServerId();
					ColorcatchApplication.getInstance().currentSwatch = selectedSwatch;
					// The chosen swatch is made current before buying, so cancel or back must
					// restore it. Clearing the flag stops onStop from finishing this screen while
					// SwatchBuyActivity is in front.
					shouldCancelOnStop = false;
					startActivityForResult(new Intent(this, SwatchBuyActivity.class), 645);
				}
			} else {
				Logger.log(Log.DEBUG, "SwatchSelection", "Playstore not available on device", true);
				showMessageDialog(getString(R.string.swatch_buy_playstore_not_available));
			}
		}
	}

	public final void markAllOwnedSelected() {
		for(Swatch swatch : ColorcatchApplication.getInstance().shopSwatches) {
			if(swatch.isActive()) {
				swatch.setFlagged(true);
				swatch.update();
			}
		}
		refreshView();
	}

	public final void selectOnlyCurrent() {
		WheelView swatchWheel = findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().shopSwatches.get(swatchWheel.getCurrentItem());
		for(Swatch swatch : ColorcatchApplication.getInstance().shopSwatches) {
			if(swatch.isActive()) {
				swatch.setFlagged(swatch.equals(selectedSwatch));
				swatch.update();
			}
		}
		refreshView();
	}

	public final void setFavoriteSwatch() {
		ColorcatchApplication application = ColorcatchApplication.getInstance();

		WheelView swatchWheel = findViewById(R.id.swatchWheelView);
		// The favourite also becomes the applicationState swatch and is saved, not only set as the
		// default.
		application.setDefaultSwatch(application.shopSwatches.get(swatchWheel.getCurrentItem()));
		application.applicationState.setSwatch(application.getDefaultSwatch());
		application.applicationState.update();
		refreshView();
	}

	public final void toggleMultiSelect() {
		WheelView swatchWheel = findViewById(R.id.swatchWheelView);
		selectedSwatch = ColorcatchApplication.getInstance().shopSwatches.get(swatchWheel.getCurrentItem());
		int selectedCount = 0;
		for(Swatch swatch : ColorcatchApplication.getInstance().shopSwatches) {
			if(swatch.isFlagged()) {
				selectedCount = selectedCount + 1;
			}
		}
		// The last flagged swatch cannot be unflagged: a toggle happens only when the current
		// swatch is unflagged or at least two swatches are flagged. Example: only A is flagged and
		// A is current, so the count is 1 and nothing changes.
		if(!selectedSwatch.isFlagged() || selectedCount > 1) {
			selectedSwatch.setFlagged(!selectedSwatch.isFlagged());
			selectedSwatch.update();
		}
		refreshView();
	}

	@Override
	public void onBackPressed() {
		// The same restore as cancel, but no result is set here.
		ColorcatchApplication.getInstance().currentSwatch = Swatch.findByName(originalSwatchName);
		refreshView();
		finish();
		super.onBackPressed();
	}

	private void refreshSwatchView() {
		refreshView();
	}

	/**
	 * Reads the swatch under the wheel each time, so shopSwatches must be non-empty and
	 * previewBounds set before it runs.
	 */
	public final void refreshView() {
		ColorcatchApplication application = ColorcatchApplication.getInstance();
		WheelView swatchWheel = findViewById(R.id.swatchWheelView);
		Swatch selectedSwatch = application.shopSwatches.get(swatchWheel.getCurrentItem());
		ImageView descriptionView = findViewById(R.id.imageViewSwatchDescription);

		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Images are decoded as medium density and scaled to the screen; on a 320 dpi screen a 100
		// px wide image becomes 200 px.
		bmOptions.inDensity = DisplayMetrics.DENSITY_MEDIUM;
		bmOptions.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
		bmOptions.inScaled = true;

		previewBounds.set(0, 0, descriptionView.getWidth(), descriptionView.getHeight());
		InputStream input;
		try {
			// Tries the packaged asset under swatchs/ first, then a file with the same trimmed
			// name in app-private storage. If both fail, only warnings are logged and the previous
			// image stays.
			input = getAssets().open("swatchs/" + selectedSwatch.getImportPath().trim());
			descriptionView.setImageBitmap(BitmapFactory.decodeStream(input, previewBounds, bmOptions));
			input.close();
		} catch (IOException e) {
            try {
                Logger.log(Log.WARN, "SwatchSelection",
                        String.format("Unable to load SwatchLogo %s from assets", selectedSwatch.getImportPath()), e);
                input = openFileInput(selectedSwatch.getImportPath().trim());
                descriptionView.setImageBitmap(BitmapFactory.decodeStream(input, previewBounds, bmOptions));
                input.close();
            } catch (Exception exception) {
                Logger.log(Log.WARN, "SwatchSelection",
                        String.format("Unable to load SwatchLogo %s from sandbox", selectedSwatch.getImportPath()), exception);
            }
		}

        if (multiSelectMode) {
            Button multiSelectButton = findViewById(R.id.multiSelectSwatch);
			// Status 3 hides the flag button in multi-select mode; in single mode it shows the
			// shop icon on select and disables favourite.
			if (selectedSwatch.getStatus().intValue() == 3) {
                multiSelectButton.setVisibility(View.INVISIBLE);
            } else {
                multiSelectButton.setVisibility(View.VISIBLE);
            }
        } else {
            ImageButton favoriteButton = findViewById(R.id.setAsFavoriteButton);
            ImageButton selectButton = findViewById(R.id.selectOrShopButton);
            selectButton.setEnabled(true);
			if (selectedSwatch.getStatus().intValue() == 3) {
                selectButton.setImageResource(R.drawable.ic_shop);
                favoriteButton.setEnabled(false);
            } else {
                selectButton.setImageResource(R.drawable.ic_check_black_48dp);
                favoriteButton.setEnabled(true);
            }
        }

        // Redraw the wheel items so their markers match the current state
        swatchWheel.invalidateWheel(true);
        swatchWheel.invalidate();
	}

	/**
	 * Builds wheel rows from the list it is given, with swatch names as text plus favourite, shop
	 * and selection markers.
	 */
	public class SwatchWheelAdapter extends TextWheelAdapter {

		public final List<Swatch> swatches;

		public SwatchWheelAdapter(Context context, List<Swatch> swatches) {
			super(context, R.layout.swatch_wheel_item, 0);
			this.swatches = swatches;
			setItemTextResource(R.id.swatchName);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View currentView = super.getItem(index, cachedView, parent);
			final Swatch swatch = swatches.get(index);
			if(swatch != null) {
				Swatch favoriteSwatch = ColorcatchApplication.getInstance().getDefaultSwatch();
				Swatch selectedSwatch = ColorcatchApplication.getInstance().currentSwatch;

                ImageView favoriteImageView = currentView.findViewById(R.id.favoriteImageView);
				String swatchName = swatch.getName();
				// The favourite is matched by name and wins even for an inactive swatch. Other
				// inactive swatches show a tinted shop icon, and active ones show no icon.
				if(StringChecks.areNotEmpty(new String[]{swatchName}) && (favoriteSwatch != null && swatchName.equals(favoriteSwatch.getName()))) {
					favoriteImageView.setImageResource(R.drawable.ic_favorite_enabled);
					favoriteImageView.setColorFilter(null);
					favoriteImageView.setVisibility(View.VISIBLE);
				} else {
					favoriteImageView.setVisibility(swatch.isActive() ? View.INVISIBLE : View.VISIBLE);
					if(!swatch.isActive()) {
                        favoriteImageView.setImageResource(R.drawable.ic_shop_list_48dp);
                        favoriteImageView.setColorFilter(ColorScale.getColor(R.color.touch_text_color));
					}
				}

				ImageView selectedImageView = currentView.findViewById(R.id.swatchSelectedImageView);
				// Multi-select marks every flagged swatch; single mode marks the one whose name
				// equals currentSwatch's.
				if(multiSelectMode) {
					selectedImageView.setVisibility(swatch.isFlagged() ? View.VISIBLE : View.INVISIBLE);
				} else {
					selectedImageView.setVisibility(selectedSwatch != null && swatchName.equals(selectedSwatch.getName()) ? View.VISIBLE : View.INVISIBLE);
				}
			}
			return currentView;
		}

		@Override
		public int getItemsCount() {
			return swatches.size();
		}

		@Override
		public CharSequence getItemText(int index) {
			return swatches.get(index).getName();
		}
	}
}
