/*
 * Edits the current project's address. Fields are prefilled from the project, the country comes
 * from a sorted picker of ISO countries, and the values are written back on save. The country is
 * stored as an ISO code. Choosing from the picker writes the code at once through
 * onCountrySelected. The navigation icon writes back countryCode, the value read in onCreate, and
 * finishes without calling save. The save menu item writes all fields and then calls save.
 */
package com.renrito.colorcatch.gui.projects;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;
import java.util.TreeMap;

public class LocationEditActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener{
    private MaterialToolbar toolbar;
    TextInputLayout street1Input;
    TextInputLayout street2Input;
    TextInputLayout postalCodeInput;
    TextInputLayout cityInput;
    TextInputLayout countryInput;
    /**
     * The project's country code as it was when the screen opened.
     */
    String countryCode;
    /**
     * Maps a display name in the device language to its ISO code. The TreeMap keeps the names
     * sorted, which gives the picker alphabetical order; if two codes share one name, the later
     * code wins.
     */
    private TreeMap<String, String> countriesByName;
    private ArrayAdapter<String> countryAdapter;

    /**
     * Returns false, so the IME action's default handling still runs after focus is cleared.
     */
    private static boolean clearFocusOnDone(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            v.clearFocus();
        }
        return false;
    }

    /**
     * Writing countryCode undoes any picker choice already stored by onCountrySelected. Street,
     * postal code and city are not written.
     */
    private void saveCountryAndFinish(View v){
        ColorcatchApplication.getInstance().currentProject.setLocationCountry(countryCode);
        finish();
    }


    /**
     * i indexes the adapter's current, possibly filtered, items, so getItem(i) gives the display
     * name and the map turns it into a code.
     */
    private void onCountrySelected(AdapterView<?> adapterView, View view, int i, long l) {
        ColorcatchApplication.getInstance().currentProject.setLocationCountry(countriesByName.get(countryAdapter.getItem(i)));
    }

    /**
     * Together with threshold 0, showDropDown opens the full list as soon as the field gains
     * focus.
     */
    private void onCountryFocusChanged(View view, boolean gotFocus) {
        if (!gotFocus) {
            view.clearFocus();
        } else {
            ((MaterialAutoCompleteTextView) countryInput.getEditText()).showDropDown();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.location_edit);
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        toolbar = findViewById(R.id.locationtopMaterialAppBar);
        toolbar.setNavigationOnClickListener(v -> saveCountryAndFinish(v));
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        countryCode = app.currentProject.getLocationCountry();

        street1Input = findViewById(R.id.street1EditText);
        street2Input = findViewById(R.id.street2EditText);
        postalCodeInput = findViewById(R.id.postalCodeEditText);
        cityInput = findViewById(R.id.cityEditText);
        countryInput = findViewById(R.id.countrySpinner);

        countriesByName = new TreeMap<>();
        for (String code : Locale.getISOCountries()) {
            // Pairs the device language with each country code, so the names appear in that
            // language; for example "DE" shows as "Germany" on an English device.
            Locale l = new Locale(Locale.getDefault().getLanguage(), code);
            countriesByName.put(l.getDisplayCountry(), code);
        }
        // Builds the array from keySet, which keeps the map's sorted order.
        countryAdapter = new ArrayAdapter<>(this, R.layout.list_item, countriesByName.keySet().toArray(new String[countriesByName.size()]));
        ((MaterialAutoCompleteTextView) countryInput.getEditText()).setAdapter(countryAdapter);
        ((MaterialAutoCompleteTextView) countryInput.getEditText()).setText(Locale.getDefault().getDisplayCountry(), true);
        ((MaterialAutoCompleteTextView) countryInput.getEditText()).setThreshold(0);

        // Enables clearFocusOnDone, which clears the field's focus when the user presses the
        // keyboard's done action.
        countryInput.getEditText().setOnEditorActionListener((view, i, keyEvent) -> clearFocusOnDone(view, i, keyEvent));

        ((MaterialAutoCompleteTextView)countryInput.getEditText()).setOnItemClickListener((adapterView, view, i, l) -> this.onCountrySelected(adapterView, view, i, l) );
        countryInput.getEditText().setOnFocusChangeListener((view, gotFocus) -> onCountryFocusChanged(view, gotFocus));

        /* in case of edit */
            if (app.currentProject.getLocationStreet1() != null && !"".equals(app.currentProject.getLocationStreet1())){
                // Only non-empty stored values are copied into the fields; the rest stay blank.
                street1Input.getEditText().setText(app.currentProject.getLocationStreet1());
            }
            if (app.currentProject.getLocationStreet2() != null && !"".equals(app.currentProject.getLocationStreet2())){
                street2Input.getEditText().setText(app.currentProject.getLocationStreet2());
            }
            if (app.currentProject.getLocationCP() != null && !"".equals(app.currentProject.getLocationCP())){
                postalCodeInput.getEditText().setText(app.currentProject.getLocationCP());
            }
            if (app.currentProject.getLocationCity() != null && !"".equals(app.currentProject.getLocationCity())){
                cityInput.getEditText().setText(app.currentProject.getLocationCity());
            }
            // Replaces the default-locale country set above with the project's stored country,
            // rendered in the device language.
            if (app.currentProject.getLocationCountry() != null && !"".equals(app.currentProject.getLocationCountry())){
                Locale loc = new Locale(Locale.getDefault().getLanguage(), app.currentProject.getLocationCountry());
                ((MaterialAutoCompleteTextView) countryInput.getEditText()).setText(loc.getDisplayCountry(), true);
            }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Items other than save return false so that they are not consumed here.
        if (menuItem.getItemId() != R.id.save_location) {
            return false;
        }
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        app.currentProject.setLocationStreet1(street1Input.getEditText().getText().toString());
        app.currentProject.setLocationStreet2(street2Input.getEditText().getText().toString());
        app.currentProject.setLocationCP(postalCodeInput.getEditText().getText().toString());
        app.currentProject.setLocationCity(cityInput.getEditText().getText().toString());
        // Only used when no country is stored yet. The typed text must match a display name
        // exactly; text that matches no name looks up null.
        if (app.currentProject.getLocationCountry() == null || "".equals(app.currentProject.getLocationCountry())) {
            app.currentProject.setLocationCountry(countriesByName.get(countryInput.getEditText().getText().toString()));
        }
        // Saves the address fields together with any country already set through
        // onCountrySelected, or else the country shown in the field.
        app.currentProject.save();
        finish();
        return true;
    }

}
