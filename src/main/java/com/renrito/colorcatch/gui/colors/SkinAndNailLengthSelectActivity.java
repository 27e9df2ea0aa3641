/*
 * Lets the user preview a nail image in a chosen color from the application's current color sample
 * and pick a nail length and a skin tone, which are remembered between visits. onCreate shows the
 * sample's colors in a single-row grid and restores the last length and tone from preferences. A
 * grid tap writes a 1-based index into the application's shared selectedColorPosition and repaints
 * the nails from it. showNailMenu and onOptionSelected open and use a toolbar submenu chosen by a
 * view tag (0 for nail length, 1 for skin tone). finishActivity, also run on back, saves both
 * values and returns RESULT_OK.
 */
package com.renrito.colorcatch.gui.colors;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.views.NailsImageView;
import com.renrito.davies_colorgram.R;

import java.util.List;

import unnamed.ColorSelectGridAdapter;
import unnamed.PrefsUtils;

/**
 * Implements AppCompatCallback so the activity can serve as the callback of its own
 * AppCompatDelegate; the three action-mode methods at the end belong to that interface.
 */
public class SkinAndNailLengthSelectActivity extends BaseActivity implements AppCompatCallback {


    public final String screenName = "SkinAndNailLengthSelect";

    public AppCompatDelegate delegate;
    public NailsImageView nailsImageView;
    public Toolbar toolbar;

    /**
     * skinTone and nailsLength hold option indexes 0 to 4, matching both the option views' tags
     * and the numeric suffix of their ids; onCreate overwrites both from preferences.
     */
    public int skinTone = 0;
    public int nailsLength = 0;

    //int value of menu currently displayed
    public int selectedMenuType = 0;

    public RelativeLayout skinToneLayout;
    public RelativeLayout nailsLengthLayout;

    public List<Color> colors;
    public ColorSelectGridAdapter colorSampleAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view and the support action bar are set through this delegate, created with
        // this activity as both its host and its callback.
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);

        delegate.setContentView(R.layout.skin_and_nail_length_select);

        toolbar = findViewById(R.id.overBottomToolbar);
        delegate.setSupportActionBar(toolbar);

        skinToneLayout = findViewById(R.id.skinToneSelectLayout);
        nailsLengthLayout = findViewById(R.id.nailsLengthSelectLayout);

        nailsImageView = findViewById(R.id.nailsImageView);
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        colors = application.currentColorSample.getColors();

        // Runs before the grid exists, so the nails start in whatever color the application's
        // selectedColorPosition already points to.
        updateNailsColor();

        if (colors != null) {
            final GridView gridview = findViewById(R.id.colorSampleGridView);
            colorSampleAdapter = new ColorSelectGridAdapter(this, colors, null);
            gridview.setAdapter(colorSampleAdapter);
            // One column per color puts the whole sample in a single row.
            gridview.setNumColumns(colors.size());
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    new StringBuilder().append("We clicked on color at position ").append(position)
                            .append(" -- with id ").append(id);

                    ColorcatchApplication application = ColorcatchApplication.getInstance();
                    // selectedColorPosition is stored 1-based: tapping position 0 sets it to 1, and
                    // getSelectedSwatch reads colors.get(selectedColorPosition - 1).
                    application.selectedColorPosition = position + 1;
                    // Redraws the grid so the new selection shows, then recolors the nails from
                    // the new position.
                    colorSampleAdapter.notifyDataSetChanged();
                    updateNailsColor();
                }
            });
        }

        // Only the fields are restored here; showNailMenu uses them to mark the selected option,
        // and finishActivity writes them back.
        nailsLength = PrefsUtils.getInt("last_nails_length", 0);
        skinTone = PrefsUtils.getInt("last_skin_tone", 0);
    }

    public void finishActivity(View v) {
        PrefsUtils.putInt("last_nails_length", nailsLength);
        PrefsUtils.putInt("last_skin_tone", skinTone);

        setResult(RESULT_OK);
        finish();
    }

    public void onOptionSelected(View view) {
        // The tapped option's tag must be a String holding an integer, for example "3", or the
        // cast or the parse throws; menu type 0 routes the value to nail length and 1 to skin
        // tone.
        int tag = Integer.parseInt((String) view.getTag());

        if (selectedMenuType == 0) {
            nailsImageView.setNailsSize(tag);
            nailsLength = tag;
        } else if (selectedMenuType == 1) {
            nailsImageView.setSkinTone(tag);
            skinTone = tag;
        }

        hideNailMenu();
    }

    public final void hideNailMenu() {
        toolbar.setVisibility(View.GONE);
    }

    public void showNailMenu(View view) {
        selectedMenuType = Integer.parseInt((String) view.getTag());

        // Tapping the button of the submenu that is already open closes the toolbar; any other tap
        // opens the toolbar on the requested submenu.
        if (toolbar.isShown()
                && ((nailsLengthLayout.isShown() && selectedMenuType == 0)
                || (skinToneLayout.isShown() && selectedMenuType == 1))
        ) {
            hideNailMenu();
        } else {
            toolbar.setVisibility(View.VISIBLE);


            if (selectedMenuType == 0) {
                skinToneLayout.setVisibility(View.GONE);
                nailsLengthLayout.setVisibility(View.VISIBLE);

                // Looks up ids nailsLength0 to nailsLength4 by name and marks as selected only the
                // one equal to the stored value, so all five ids must exist in the layout.
                for (int i = 0; i < 5; i++) {
                    nailsLengthLayout.findViewById(getResources().getIdentifier("nailsLength" + i, "id", getPackageName()))
                            .setSelected(nailsLength == i);
                }
            } else if (selectedMenuType == 1) {
                nailsLengthLayout.setVisibility(View.GONE);
                skinToneLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < 5; i++) {
                    skinToneLayout.findViewById(getResources().getIdentifier("skinTone" + i, "id", getPackageName()))
                            .setSelected(skinTone == i);
                }
            }
        }
    }

    /**
     * Returns null when there are no colors or the chosen entry is null; a selectedColorPosition below 1 or
     * above the list size throws out of get.
     */
    public final SwatchColor getSelectedSwatch() {

        if (colors == null || colors.isEmpty()) {
            return null;
        }

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Color color =  colors.get(application.selectedColorPosition - 1);
        if (color != null) {
            return color.resolveSwatchColor();
        }
        return null;
    }

    public final void updateNailsColor() {
        SwatchColor swatch = getSelectedSwatch();
        if (swatch != null) {
            if (nailsImageView != null) {
                nailsImageView.setNailsColor(swatch.getRgb().toArgb());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back saves the choices and returns RESULT_OK, the same as the finish button; the null
        // view is never read.
        finishActivity(null);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        // Returning null leaves presenting the action mode to the system.
        return null;
    }
}
