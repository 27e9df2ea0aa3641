/*
 * Lets the user pick a country from a wheel of ISO codes, stores it under the "SELECTED_COUNTRY"
 * preference and activates that country's swatches. onCreate loads the codes from resources and
 * sorts them by display name into the shared countries list, which both the wheel adapter and the
 * save button index into. The wheel starts at the saved country, else the locale's country, else
 * the first entry. Saving finishes with OK and backing out with CANCELED; either path may also
 * start the main activity when the launching intent set "launch_main_activity".
 */
package com.renrito.colorcatch.gui.global;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.davies_colorgram.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import unnamed.ColorScale;
import unnamed.Logger;
import unnamed.PrefsUtils;
import unnamed.StringChecks;
import unnamed.TextWheelAdapter;
import unnamed.WheelScrollListener;

public class SelectCountryActivity extends BaseActivity {

	/**
	 * Copied from the launching intent in onCreate and read by both onBackPressed and the save
	 * button.
	 */
	public boolean launchMainActivity = false;
	
	@Override
	public void onBackPressed() {
		
		// Open the main activity when the launching intent asked for it
		if (PrefsUtils.contains("SELECTED_COUNTRY") &&
				launchMainActivity) {
			// Reached only when a country is already saved, so backing out before any save never
			// starts the main activity.
			Intent mainIntent = new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class);
			startActivity(mainIntent);
		}
		
		// The canceled result is set even when the main activity was just started.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_country_layout);
				
		// Defaults to false when the intent carries no such extra.
		launchMainActivity = getIntent().getBooleanExtra("launch_main_activity", false);
		
		Resources appRes = ColorcatchApplication.getAppContext().getResources();
		// Arrays.asList gives a fixed-size list backed by the array, so sorting in place works but
		// adding or removing would throw.
		countries = Arrays.asList(appRes.getStringArray(R.array.countries_iso));
		// Orders by full country name rather than by code, so wheel indexes follow the
		// alphabetical name order.
		Collections.sort(countries, new CountryComparator());
		
		final WheelView countryWheel = findViewById(R.id.countryWheelView);
		// The adapter reads countries on every call instead of the array passed to its super
		// constructor, so countries must be set before this point.
		final CountryWheelAdapter countryAdapter = new CountryWheelAdapter(this);
		countryWheel.setViewAdapter(countryAdapter);
                
		countryWheel.addScrollingListener(new WheelScrollListener() {
              
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Nothing to do here.
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Redraw the wheel once scrolling has stopped
				countryWheel.invalidate();
				countryWheel.invalidateWheel(true);
			}
		});
		
		String countrySetting = "";
		if (PrefsUtils.contains("SELECTED_COUNTRY")) {
			// Restore the saved country
			countrySetting = PrefsUtils.getString("SELECTED_COUNTRY", "");
			// indexOfCountry returns -1 when the saved code is not in countries_iso.
			countryWheel.setCurrentItem(countryAdapter.indexOfCountry(countrySetting));
		} else {
			// No country saved yet, try the current user country
			Locale currentLocale = ColorScale.getLocale();
			countrySetting = currentLocale.getCountry();
			Logger.log(2, "SelectCountryActivity", "User locale country = " + countrySetting);
			// A locale country missing from countries_iso falls back to index 0, the first country
			// by name.
			if (countries.contains(countrySetting))
				countryWheel.setCurrentItem(countries.indexOf(countrySetting));
			else
				countryWheel.setCurrentItem(0);
		}
		
		Button saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save the selection
				int idx = countryWheel.getCurrentItem();
				// The wheel index maps into the same sorted list the adapter displays, so the
				// saved code matches the shown name.
				String selectedCountry = countries.get(idx);
				PrefsUtils.remove("SELECTED_COUNTRY");
				PrefsUtils.putString("SELECTED_COUNTRY", selectedCountry);
				// The swatches of the chosen country become the active ones
				ColorcatchApplication.getInstance().appInstaller.activateSwatchesForCountry(true);
				
				// Launch the main activity
				if (launchMainActivity) {
					ColorcatchApplication.getInstance().appInstaller.setPending(false);
					
					Intent mainIntent = new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class);
					startActivity(mainIntent);
				}
				
				// The OK result is set whether or not the main activity was launched.
				setResult(RESULT_OK);
				finish();
			}
			
		});
	}
	
	public List<String> countries;
	/**
	 * Shows each code as its full name plus a flag image; item count and text both come from the
	 * outer countries list.
	 */
	public class CountryWheelAdapter extends TextWheelAdapter {
		
		public CountryWheelAdapter(Context context) {
			super(context, R.layout.country_wheel_item, R.array.countries_iso);
			setItemTextResource(R.id.countryName);
		}
		
		@Override
		public CharSequence getItemText(int index) {
			String country = countries.get(index);
			return StringChecks.getCountryName(country);
		}

		@Override
		public int getItemsCount() {
			return countries.size();
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			
			ImageView imageView = view.findViewById(R.id.flagImageView);
			
			String isoCountry = countries.get(index);
			// Flag drawables are named from the lowercased code, e.g. "FR" becomes "flag_fr";
			// Locale.US keeps the lowercasing independent of the device language, and
			// getIdentifier returns 0 when no such drawable exists.
			String fileName = "flag_" + isoCountry.toLowerCase(Locale.US);
			int resID = SelectCountryActivity.this.getResources().getIdentifier(fileName , "drawable", SelectCountryActivity.this.getPackageName());
			imageView.setImageDrawable(ColorScale.getDrawable(resID));
			
			return view;
		}
		
		/**
		 * Returns -1 when the code is absent.
		 */
		public final int indexOfCountry(String iso) {
			return countries.indexOf(iso);
		}
	}
	
	/**
	 * String.compareTo is case-sensitive and compares UTF-16 code units, not locale collation.
	 */
	public class CountryComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			String lhsFullName = StringChecks.getCountryName(lhs);
			String rhsFullName = StringChecks.getCountryName(rhs);
			
			return lhsFullName.compareTo(rhsFullName);
		}
	}
}
