/*
 * Drives the colour-picking screen around shared state on the application object:
 * currentColorSample holds the slots, selectedColorPosition is the 1-based current slot, and
 * currentSwatch and shopSwatches are where colours are looked up. Every way of finding a colour
 * (HSL field, photo, swatch pages, code search, closest-colours list, the sensor device) ends in
 * putSwatchColor. It writes into the current slot and calls refreshSample to redraw the grid and
 * the closest list. showColorView switches which layouts are visible, the slot grid's drag
 * callbacks reorder or remove slots and keep the position in range, and child screens report back
 * through onActivityResult.
 */
package com.renrito.colorcatch.gui.colors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.harmony.HarmonySelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.textures.TextureSelectActivity;
import com.renrito.colorcatch.task.PrepareColorSampleEmailTask;
import com.renrito.davies_colorgram.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ColorConverter;
import unnamed.ColorExtractor;
import unnamed.ColorPoint;
import unnamed.ColorSelectGridAdapter;
import unnamed.HarmonyPalettes;
import unnamed.NanoDevice;
import unnamed.RgbColor;
import unnamed.SwatchPagesAdapter;

/**
 * The colour screen: the slots of app.currentColorSample (the current one is app.selectedColorPosition) over
 * one way to find a colour, chosen by the extra colorViewType (a Color.COLOR_* value): the HSL
 * field (0), the pages of app.currentSwatch (1), a search by code (3), the photo in app.currentBitmap
 * (5), or the closest colours alone (2, 4). A colour found goes into the current slot; Save stores
 * the sample (not when editing the painting's palette, isPaintingActivity) and returns RESULT_OK.
 */
public class ColorSelectActivity extends BaseActivity implements ColorPickerView.OnColorPickerListener,
        ClosestColorsListView.DataSource, ColorSelectGridAdapter.DragCallback,
        SwatchPagesAdapter.Listener {

    /**
     * The Color.COLOR_* type now shown. onButtonPressed reads it so the sensor measures only in
     * the COLOR_CREATION_TYPE_COLORCATCH view, and onActivityResult reuses it to redraw.
     */
    public int colorViewType;
    /**
     * Read from the intent; when true, saveSample hands the sample back without storing it.
     */
    public boolean isPaintingActivity;

    public GridView colorsGrid;
    public ColorSelectGridAdapter gridAdapter;
    public ColorPickerView colorPicker;
    public ColorPickerView photoPicker;
    public ClosestColorsListView closestColorsList;
    public RecyclerView swatchPagesView;
    public Button swatchNameButton;
    public EditText searchEditText;
    public SwatchColorListView searchResultsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_select);

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        isPaintingActivity = getIntent().getBooleanExtra("isPaintingActivity", false);
        // A swatch is set before showColorView, which reads its name and pages in the swatch view;
        // openSwatchSelection also reads its database id.
        if (app.currentSwatch == null) {
            app.currentSwatch = app.getDefaultSwatch();
        }
        // A new sample starts with one empty slot to fill
        ColorSample sample = app.currentColorSample;
        if (sample.getColorCount() == 0) {
            HarmonyPalettes.initCustomSample(sample, HarmonyPalettes.defaultCustomName());
        }
        // selectedColorPosition is 1-based, so a stale value outside 1..count is reset to the
        // first slot; for example, 4 left over from a five-slot sample that now holds three.
        if (app.selectedColorPosition < 1 || app.selectedColorPosition > sample.getColorCount()) {
            app.selectedColorPosition = 1;
        }

        colorsGrid = findViewById(R.id.colorSampleGridView);
        // The adapter gets the sample's own colour list; refreshSample passes the current list
        // again after each change.
        gridAdapter = new ColorSelectGridAdapter(this, sample.getColors(), (ViewFlipper) findViewById(R.id.colorSampleFlipper));
        gridAdapter.setDragCallback(this);
        colorsGrid.setAdapter(gridAdapter);

        colorPicker = findViewById(R.id.colorPickerView);
        colorPicker.setOnColorPickerListener(this);
        photoPicker = findViewById(R.id.photoPickerView);
        photoPicker.setOnColorPickerListener(this);
        ((SeekBar) findViewById(R.id.saturationSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so with the SeekBar's default maximum of 100 it
                // becomes 0.0 to 1.0; for example, 35 gives 0.35.
                colorPicker.setSaturation(progress / 100.0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        closestColorsList = findViewById(R.id.closestColorsListView);
        closestColorsList.setClosestColorsListViewDataSource(this);
        // Activity has its own boolean onSearchRequested, so the list's listener is a separate object
        closestColorsList.setOnClosestColorsListViewListener(new ClosestColorsListView.Listener() {
            @Override
            public void onColorSelected(SwatchColor color) {
                putSwatchColor(color);
            }

            @Override
            public void onSearchRequested() {
                showColorView(Color.COLOR_CREATION_TYPE_SEARCH);
            }
        });

        swatchNameButton = findViewById(R.id.swatchNameButton);
        swatchPagesView = findViewById(R.id.swatchPagesRecyclerView);
        swatchPagesView.setLayoutManager(new LinearLayoutManager(this));

        searchEditText = findViewById(R.id.searchEditText);
        // Any editor action runs the search, but only the search action is reported as handled, so
        // the system still handles the others.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            searchColors(v.getText().toString());
            return actionId == EditorInfo.IME_ACTION_SEARCH;
        });
        searchResultsList = findViewById(R.id.searchColorListView);
        // Search results go through the same path as a tap on a swatch page.
        searchResultsList.setOnItemClickListener((parent, view, position, id) ->
                onSwatchColorSelected((SwatchColor) parent.getItemAtPosition(position)));

        // Without a photo the photo button is hidden, and showColorView also turns a photo request
        // into the HSL field.
        if (app.currentBitmap == null) {
            findViewById(R.id.photoViewButton).setVisibility(View.GONE);
        }
        // Falls back to the HSL field when the extra is missing.
        showColorView(getIntent().getIntExtra("colorViewType", Color.COLOR_CREATION_TYPE_WHEEL));
    }

    /**
     * Shows the view of a Color.COLOR_* type; the photo falls back to the HSL field when there is
     * no photo.
     */
    public void showColorView(int viewType) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (viewType == Color.COLOR_BY_PHOTO_PICKER && app.currentBitmap == null) {
            viewType = Color.COLOR_CREATION_TYPE_WHEEL;
        }
        colorViewType = viewType;
        // Closest-only types hide every finder layout, leaving just the slots and the
        // closest-colours list.
        boolean closestOnly = viewType == Color.COLOR_CREATION_TYPE_COLORCATCH || viewType == Color.COLOR_CREATION_TYPE_CLOSESTCOLOR;
        findViewById(R.id.colorViewsLayout).setVisibility(closestOnly ? View.GONE : View.VISIBLE);
        findViewById(R.id.pickerLayout).setVisibility(viewType == Color.COLOR_CREATION_TYPE_WHEEL ? View.VISIBLE : View.GONE);
        photoPicker.setVisibility(viewType == Color.COLOR_BY_PHOTO_PICKER ? View.VISIBLE : View.GONE);
        findViewById(R.id.swatchLayout).setVisibility(viewType == Color.COLOR_CREATION_TYPE_SWATCH ? View.VISIBLE : View.GONE);
        findViewById(R.id.searchLayout).setVisibility(viewType == Color.COLOR_CREATION_TYPE_SEARCH ? View.VISIBLE : View.GONE);
        // The closest-colours list is hidden only in the swatch and search views, which show their
        // own colour lists.
        closestColorsList.setVisibility(viewType == Color.COLOR_CREATION_TYPE_SWATCH
                || viewType == Color.COLOR_CREATION_TYPE_SEARCH ? View.GONE : View.VISIBLE);
        // A new SwatchPagesAdapter is built each time the swatch view is shown, so a swatch
        // changed in onActivityResult shows its own pages.
        if (viewType == Color.COLOR_CREATION_TYPE_SWATCH && app.currentSwatch != null) {
            swatchNameButton.setText(app.currentSwatch.getName());
            swatchPagesView.setAdapter(new SwatchPagesAdapter(app.currentSwatch.getPages(), this));
        }
        refreshSample();
    }

    /**
     * A mode button: its tag is the Color.COLOR_* type of the view to show.
     */
    public void onColorViewSelected(View view) {
        // The tag must be a String of digits, such as "3" for the search view; any other tag makes
        // the cast or Integer.parseInt throw.
        showColorView(Integer.parseInt((String) view.getTag()));
    }

    public void refreshSample() {
        List<Color> colors = ColorcatchApplication.getInstance().currentColorSample.getColors();
        // Uses one column per slot so the slots sit on a single row, with at least one column so
        // an empty list never sets zero.
        colorsGrid.setNumColumns(Math.max(1, colors.size()));
        gridAdapter.setColors(colors);
        gridAdapter.notifyDataSetChanged();
        // Redraws the closest list so it follows the current slot's colour from getSelectedColor.
        closestColorsList.invalidateViews();
    }

    /**
     * Puts a swatch colour into the current slot of the sample.
     */
    public void putSwatchColor(SwatchColor swatchColor) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Color slot = app.currentColorSample.getColorByPosition(app.selectedColorPosition);
        // Marks the current slot as filled; HarmonyPalettes.applyHarmonyColors then writes the
        // colour at selectedColorPosition.
        if (slot != null) {
            slot.setEmpty(false);
        }
        HarmonyPalettes.applyHarmonyColors(app.currentColorSample, swatchColor, app.selectedColorPosition);
        refreshSample();
    }

    public void searchColors(String code) {
        List<SwatchColor> results = new ArrayList<>();
        for (Swatch swatch : ColorcatchApplication.getInstance().shopSwatches) {
            // Searches only active swatches, with spaces trimmed from the code. Results keep
            // swatch order, so a code matched in two swatches can appear once for each.
            List<SwatchColor> found = swatch.isActive() ? swatch.findColorsByCode(code.trim()) : null;
            if (found != null) {
                results.addAll(found);
            }
        }
        searchResultsList.setSwatchColorList(results);
    }

    // ColorPickerView.OnColorPickerListener

    @Override
    public void onPhotoDisplayed() {
        // the photo is drawn; picking can start
    }

    /**
     * A colour picked on the field or the photo (or measured) takes the closest colour of the
     * current swatch into the current slot.
     */
    @Override
    public void onColorPicked(ColorPoint colorPoint) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Does nothing when there is no point or no current swatch.
        if (colorPoint == null || app.currentSwatch == null) {
            return;
        }
        // Only the current swatch is searched here, unlike the sensor path in onEepromData, which
        // searches every shop swatch.
        SwatchColor closest = SwatchColor.findClosestInSwatches(colorPoint, Collections.singletonList(app.currentSwatch), true, false);
        if (closest != null) {
            putSwatchColor(closest);
        }
    }

    // ClosestColorsListView.DataSource

    @Override
    public Color getSelectedColor() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // May be null when no slot exists at the position, so callers check before use.
        return app.currentColorSample.getColorByPosition(app.selectedColorPosition);
    }

    @Override
    public List<Swatch> getSwatches() {
        return ColorcatchApplication.getInstance().shopSwatches;
    }

    @Override
    public Swatch getPantoneSwatch() {
        // this flavour has no Pantone swatch (bool has_pantone_swatch)
        return null;
    }

    // SwatchPagesAdapter.Listener

    @Override
    public void onSwatchColorSelected(SwatchColor color) {
        if (color != null) {
            putSwatchColor(color);
        }
    }

    // ColorSelectGridAdapter.DragCallback: the slots

    @Override
    public void onItemTapped(int position) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Grid positions are 0-based while selectedColorPosition is 1-based, so tapping the first
        // slot stores 1.
        app.selectedColorPosition = position + 1;
        // When the tapped slot already holds a swatch colour, the HSL field moves to it; an empty
        // slot leaves the field where it was.
        SwatchColor swatchColor = getSelectedColor() == null ? null : getSelectedColor().resolveSwatchColor();
        if (swatchColor != null) {
            colorPicker.setSwatchColor(swatchColor);
        }
        refreshSample();
    }

    @Override
    public void onDragCanceled() {
        refreshSample();
    }

    @Override
    public void onDragStarted() {
    }

    @Override
    public void onItemSwapped(int fromPosition, int toPosition, float xOffset, float yOffset) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorSample sample = app.currentColorSample;
        // Swaps in the sample's live list and then renumbers, so the stored positions match the
        // new order. For example, moving index 0 to index 2 makes the selected position 3.
        Collections.swap(sample.getColors(), fromPosition, toPosition);
        sample.renumberColors(false);
        // reordered colours are no longer a computed harmony
        sample.setHarmony(HarmonyPalettes.customHarmonyName(sample.getColorCount()));
        app.selectedColorPosition = toPosition + 1;
        refreshSample();
    }

    @Override
    public void onItemRemoved(int fromPosition) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorSample sample = app.currentColorSample;
        // Removing the last slot starts a fresh custom sample, so the screen is never left without
        // a slot; otherwise only the harmony name is updated for the new count.
        sample.removeColorAt(fromPosition);
        if (sample.getColorCount() == 0) {
            HarmonyPalettes.initCustomSample(sample, HarmonyPalettes.defaultCustomName());
        } else {
            sample.setHarmony(HarmonyPalettes.customHarmonyName(sample.getColorCount()));
        }
        // Clamps the current slot to the new count; for example, removing a slot while slot 4 of 4
        // is selected leaves slot 3.
        app.selectedColorPosition = Math.min(app.selectedColorPosition, sample.getColorCount());
        refreshSample();
    }

    /**
     * The add button of the slots: a new empty slot, up to five.
     */
    public void addColor(View view) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        int count = app.currentColorSample.getColorCount();
        // Allows at most five slots, so with five the button does nothing. The new slot becomes
        // current; for example, a three-slot sample gets slot 4 selected.
        if (count < 5) {
            HarmonyPalettes.initCustomSample(app.currentColorSample, HarmonyPalettes.customHarmonyName(count + 1));
            app.selectedColorPosition = count + 1;
            refreshSample();
        }
    }

    // The screens opened from here

    public void openSwatchSelection(View view) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Intent intent = new Intent(this, SwatchSelectionActivity.class);
        // The flag is true when any view other than the swatch name button opened the list.
        intent.putExtra("swatchId", app.currentSwatch.getDatabaseId());
        intent.putExtra("is_closest_color_view_type", view.getId() != R.id.swatchNameButton);
        // Request 640 is matched in onActivityResult to load the swatch chosen there.
        startActivityForResult(intent, 640);
    }

    public void openHarmonies(View view) {
        // Harmonies and textures need a filled current slot; otherwise a toast asks for a colour
        // and nothing opens.
        if (getSelectedColor() == null || getSelectedColor().resolveSwatchColor() == null) {
            showToastResource(R.string.colorselect_please_select_a_color);
            return;
        }
        startActivityForResult(new Intent(this, HarmonySelectActivity.class), 641);
    }

    public void openTextures(View view) {
        if (getSelectedColor() == null || getSelectedColor().resolveSwatchColor() == null) {
            showToastResource(R.string.colorselect_please_select_a_color);
            return;
        }
        startActivityForResult(new Intent(this, TextureSelectActivity.class), 642);
    }

    public void openFullScreen(View view) {
        startActivity(new Intent(this, FullScreenColorSampleActivity.class));
    }

    public void openSkinAndNails(View view) {
        startActivityForResult(new Intent(this, SkinAndNailLengthSelectActivity.class), 644);
    }

    public void shareSample(View view) {
        new PrepareColorSampleEmailTask(this).execute();
    }

    /**
     * Keeps the filled slots and stores the sample: in my colours (type 0) or its project (type 1).
     * The painting's palette is handed back unsaved.
     */
    public void saveSample(View view) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        ColorSample sample = app.currentColorSample;
        // A null swatch-colour list stops the save with the same toast.
        if (sample.getSwatchColors() == null) {
            showToastResource(R.string.colorselect_please_select_a_color);
            return;
        }
        // Drops unfilled slots and returns to slot 1 before the summary, which comes from the
        // first remaining slot's display name.
        sample.removeInvalidColors(false);
        app.selectedColorPosition = 1;
        if (!isPaintingActivity) {
            sample.setColorsSummary(sample.getColorByPosition(1).resolveSwatchColor().getDisplayName());
            sample.save(app.daoSession);
            // Only samples of the my-colours type reload that in-memory list afterwards.
            if (sample.getSampleType() == ColorSample.SAMPLE_TYPE_MY_COLORS) {
                app.loadMyColors(this);
            }
        }
        // RESULT_OK is returned in both cases, including the unsaved painting palette.
        setResult(RESULT_OK);
        finish();
    }

    // The Nano sensor, in the view COLOR_CREATION_TYPE_COLORCATCH: its button takes an image under
    // its LEDs, whose colour (gains applied) gives the closest swatch colour for the current slot

    @Override
    public void onButtonPressed(boolean released) {
        NanoDevice device = ColorcatchApplication.getInstance().usbDeviceHandler;
        // Measures only on release, with a device attached and the COLOR_CREATION_TYPE_COLORCATCH
        // view shown.
        if (released && device != null && colorViewType == Color.COLOR_CREATION_TYPE_COLORCATCH) {
            device.requestImage();
        }
    }

    @Override
    public void onStateChanged() {
        NanoDevice device = ColorcatchApplication.getInstance().usbDeviceHandler;
        // Fetches the image only when the device's ledState is 4; other state changes are ignored.
        if (device != null && device.ledState == 4) {
            device.getImage();
        }
    }

    @Override
    public void onEepromData(ByteBuffer image) {
        NanoDevice device = ColorcatchApplication.getInstance().usbDeviceHandler;
        if (device == null) {
            return;
        }
        // A null image asks for a new one, so requests repeat until data arrives.
        if (image == null) {
            device.requestImage();
            return;
        }
        // Turns the LEDs off once data is in; the raw bytes become the device state's pixel data,
        // which demosaic reads.
        device.ledsOff();
        device.deviceState.pixelData = image.array();
        // Builds a 224 x 224 ARGB bitmap from the demosaiced pixels; the crop below keeps x and y
        // from 2 to 221.
        Bitmap bitmap = Bitmap.createBitmap(ColorExtractor.toArgb(ColorExtractor.demosaic(device.deviceState)),
                224, 224, Bitmap.Config.ARGB_8888);
        // the 2-pixel border is left out of the demosaiced image, as in the painting screen
        int[] rgb = ColorExtractor.averageRgb(Bitmap.createBitmap(bitmap, 2, 2, 220, 220));
        // The average RGB is converted to Lab and matched against every shop swatch.
        SwatchColor closest = SwatchColor.findClosestInSwatches(
                ColorConverter.rgbToLab(new RgbColor(rgb[0], rgb[1], rgb[2])), getSwatches(), true, true);
        if (closest != null) {
            // runOnUiThread keeps the slot change and the redraw on the main thread, whichever
            // thread delivers the image.
            runOnUiThread(() -> putSwatchColor(closest));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (requestCode == 640) {
            // A missing intent or extra gives -1, which keeps the current swatch, as does a result
            // other than RESULT_OK.
            long swatchId = data == null ? -1 : data.getLongExtra("newSwatchId", -1);
            if (resultCode == RESULT_OK && swatchId != -1) {
                app.currentSwatch = app.daoSession.getSwatchDao().load(swatchId);
            }
            // the swatches searched for the closest colours may have changed
            closestColorsList.initialize();
            showColorView(colorViewType);
        } else if (app.selectedColorPosition > app.currentColorSample.getColorCount()) {
            app.selectedColorPosition = 1;
        }
        refreshSample();
    }
}
