/*
 * Lets the user paint colors onto the mask regions of the current photo. PaintingView reports
 * gestures, and depending on paintingMode the activity turns them into PaintingProcessor strokes,
 * magic selections, lines, polygons or pans. Colors reach the five mask slots by drag and drop
 * from the photo's color-sample grid, from the picker and favorites child activities, or from a
 * USB or Bluetooth device measurement matched to a swatch. Processor work runs in nested
 * AsyncTasks that hold the activity through a WeakReference and raise a running flag, which
 * canUsePainting reads to block new work. Shared state lives in the ColorcatchApplication
 * singleton, and onPause saves and releases the processor when the activity finishes.
 */
package com.renrito.colorcatch.gui.painting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;
import com.renrito.colorcatch.LibraryManager;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.davies_colorgram.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActionRecord;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.BitmapUtils;
import unnamed.CalibrationConfig;
import unnamed.ColorCluster;
import unnamed.ColorConverter;
import unnamed.ColorExtractor;
import unnamed.ColorGridAdapter;
import unnamed.ColorNoteDialogFragment;
import unnamed.ColorSampleRenderer;
import unnamed.ColorScale;
import unnamed.ColorTintTransformation;
import unnamed.BluetoothSppService;
import unnamed.Dismissable;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.ImageSaver;
import unnamed.Logger;
import unnamed.MagnifierView;
import unnamed.NanoDevice;
import unnamed.PaintingProcessor;
import unnamed.PixelPoint;
import unnamed.Placeholder;
import unnamed.PlaceholderBuilder;
import unnamed.PrefsUtils;
import unnamed.QuickActionPopup;
import unnamed.RgbColor;
import unnamed.ServiceAvailabilityChecker;
import unnamed.ShareIntents;
import unnamed.StringChecks;
import unnamed.ToolItem;

/**
 * Screen state is split between these public fields and the application singleton. The nested
 * tasks read and write fields such as hasChanges through their WeakReference, and some of those
 * writes run on worker threads. The three implemented interfaces deliver painting-view gestures,
 * grid drag events and toolbar menu clicks to this one object.
 */
public class PaintingActivity extends BaseActivity
        implements
        PaintingView.OnPaintingViewGestureListener,
        ColorGridAdapter.DragCallback,
        Toolbar.OnMenuItemClickListener {

    /**
     * Picasso transform for the thumbnail of an unselected mask slot in refreshColorButtons. The
     * selected slot uses texturePlaceholder instead, whose border is 2.0 wide rather than 1.0.
     */
    public Placeholder defaultPlaceholder = new PlaceholderBuilder().cornerRadius(5.0F).oval(false).borderWidth(1.0F)
            .borderColor(ColorScale.getColor(R.color.dark_gray)).build();

    // Used for the selected color button
    public Placeholder texturePlaceholder = new PlaceholderBuilder().cornerRadius(5.0F).oval(false).borderWidth(2.0F)
            .borderColor(-16777216).build();

    /**
     * Wheel with a range of 1 to 1000 and a default of 55, set up in initializeUI.
     * WheelValueListener passes its touch-up value to MagicPaintingWheelTask, which forwards it to
     * paintingProcessor.setLevel. The wheel appears after a magic selection that returns true and
     * is hidden whenever a painting task starts.
     */
    public WheelSliderView wheelSlider;
    /**
     * The five mask-slot views in order, where index i holds mask position i + 1. The list is
     * filled in initializeUI and is null before that, which performDelayedColorClick and
     * clickSelectedColor check for.
     */
    public List<ViewGroup> colorViews;

    // Whether changes are saved when the activity finishes in onPause
    public boolean canSaveAndFinishOnStop;

    /**
     * True while the preference helperPainting is still false, so the help overlay is shown. While
     * it is true, PaintingTask skips its delayed color click, and HelperTouchListener clears it
     * when the overlay is dismissed.
     */
    public boolean showHelper;

    /**
     * Starts from the has_textures resource in onCreate, and checkForTextures may turn it on. It
     * decides whether the texture tool is offered, whether slot thumbnails load texture images,
     * and whether textures are reloaded after color changes.
     */
    public boolean hasTextures;

    /**
     * Brush radius in image pixels, passed to drawStroke. The value -1000 means no scale has been
     * seen yet; onMoveStart then computes the radius through onImageScaleChanged before the first
     * erase or paint segment.
     */
    public int pixelRadius = -1000;

    // 0 erase, 1 magic paint, 2 zoom, 3 draw line, 4 seekbar adjustment, 5 polygon more, 6 polygon less
    public int paintingMode;

    // Scroll step of the painting view when touching near a border
    public float panStep;

    // True when the magnifier is shown below the touch position
    public boolean loupeBelow;

    // Send Email Intent AsyncTask use to generate email Chooser Intent
    public SendEmailTask sendEmailTask;

    // True when the seekbar changes the texture scale instead of the color lightness
    public boolean textureMode;

    /**
     * Magnifier created anew at the start of each line or polygon gesture in onMoveStart and
     * updated on every move. It is removed from the paintingLayout in onScrollEnd or undoPainting.
     */
    public MagnifierView loupeView;

    // Size of the magnifier view in pixels
    public int loupeSize;

    // Scale factor used by the last magnifier zoom computation
    public float lastScale;

    /**
     * Bounds, in view pixels from the top, that give the magnifier a hysteresis. It moves below
     * the finger once the touch goes above the lower bound (90 dp), and it stays below until the
     * touch passes the upper bound (130 dp). Both are converted to pixels in onResume.
     */
    public float loupeLowerThreshold;
    public float loupeUpperThreshold;
    // Distance from border of the screen around which the painting view should scroll
    public float touchMargin;

    /**
     * Set once initializeUI has inflated the layout. onResume sizes the magnifier and refreshes
     * views only when it is true. onConfigurationChanged uses it to run the initializeUI that was
     * deferred on phones that started in landscape.
     */
    public boolean uiInitialized;

    // Computes the colors of an image received from the device
    public ComputeColorsTask computeColorsTask;

    // boolean to indicate if UI is being initialized
    public boolean initializing = false;

    // True while a device button press is being processed
    public boolean buttonHeld = false;

    // Variable to verify if the toolBox is shown or not
    public boolean toolboxShown;

    /**
     * Custom view that shows the processor image. It owns the view-to-image mapping
     * (invertPoints), the current scale, the last touch point and the stroke points used by the
     * line and polygon tools.
     */
    public PaintingView paintingView;

    /**
     * Only the most recent task of each kind is kept. canUsePainting and cancelAllTasks look only
     * at these fields, so an older task replaced by a newer one is no longer tracked.
     */
    public PaintingTask paintingTask;

    public SavePhotoTask savePhotoTask;

    public ChangeSeekbarValueTask seekbarTask;

    public MagicPaintingTask magicPaintingTask;

    public MagicPaintingWheelTask magicWheelTask;

    public MaterialToolbar toolbar;

    /**
     * Set by every edit. doneWithPainting skips the save dialog when it is false and the photo is
     * already stored. onPause saves only when it is true or the photo is new.
     */
    public boolean hasChanges = false;

    /**
     * Snapshot of the photo's color sample. It is taken in initializeUI, when favorites open, and
     * after a confirmed picker result. A cancelled picker or favorites result copies it back, and
     * onPause copies it over the live sample before saving.
     */
    public ColorSample tempSample;

    @Override
    public void onStateChanged() {
        // Led state 4 (leds on) is where onStateChanged asks for the image. Any other state is left
        // alone.
        if (ColorcatchApplication.getInstance().usbDeviceHandler.ledState == 4) {
            ColorcatchApplication.getInstance().usbDeviceHandler.getImage();
        }
    }

    /**
     * The export menu is built from string resources. PaintingOptionsListener later matches the
     * chosen text against the same strings, so the labels, not their order, select the action. The
     * share entry is added only when the application flag allows it.
     */
    public void showExportDialog() {
        List<CharSequence> popupItems = new ArrayList<>();

        popupItems.add(getString(R.string.painting_save_color_palette));
        popupItems.add(getString(R.string.painting_save_in_my_colors));
        popupItems.add(getString(R.string.global_send_by_email));

        if (ColorcatchApplication.getInstance().canShareToTwitter) {
            popupItems.add(getString(R.string.facebook_share_project_with_twitter));
        }

        CharSequence[] actionArray = popupItems.toArray(new CharSequence[popupItems.size()]);

        final PaintingOptionsListener options = new PaintingOptionsListener(actionArray);

        new MaterialAlertDialogBuilder(this,
                R.style.MaterialAlertDialog_MaterialComponents)
                .setCancelable(true)
                .setItems(actionArray, options)
                .show();
    }

    /**
     * Receives the choice from the dialog built in doneWithPainting. It passes the chosen label
     * text, not its index, to SavePhotoTask, which compares that text with the save and
     * save-as-copy strings.
     */
    public class SaveOptionListener implements DialogInterface.OnClickListener {

        public CharSequence[] options;

        public SaveOptionListener(CharSequence[] options) {
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            savePhotoTask = new SavePhotoTask(PaintingActivity.this);
            savePhotoTask.execute(options[which].toString());
        }
    }

    /**
     * Runs the chosen save off the main thread. Afterwards it clears the processor's undo history
     * and returns to the project screen; if the activity is already gone, none of that post-save
     * work happens.
     */
    public static class SavePhotoTask extends AsyncTask<String, Void, Void> {

        /**
         * True from onPreExecute until onPostExecute or onCancelled. canUsePainting reads it to
         * refuse new painting work while a save runs.
         */
        public boolean running;

        public final WeakReference<PaintingActivity> activityRef;

        public SavePhotoTask(PaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(String... options) {
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            if (!isCancelled()) {
                // The label is compared with the application context's string for the same
                // resource the dialog used, so both lookups must produce equal text.
                if (options[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save))) {
                    // Save Photo & it's color sample
                    if (app.paintingProcessor != null) {

                        app.paintingProcessor.savePhoto(app.currentPhoto);
                    }
                }
                else if (options[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save_as_copy))) {
                    // Save as copy builds a new Photo with the current project, mode and a copy of
                    // the color sample, saves it through the processor, and also writes the
                    // current photo's two samples to the database.
                    if (app.paintingProcessor != null && app.currentPhoto != null) {
                        Photo newPhoto = new Photo();
                        newPhoto.setCreationDate(new Date());
                        newPhoto.setImageFileName(Photo.buildImageUrl(newPhoto));
                        if (app.currentProject != null) {
                            newPhoto.setProject(app.currentProject);
                        }
                        newPhoto.setMode(app.currentPhoto.getMode());
                        ColorSample newSample = new ColorSample();
                        newSample.setCreationDate(new Date());
                        newSample.copyFrom(app.currentPhoto.getColorSample());

                        newPhoto.setColorSample(newSample);
                        newPhoto.setColorSampleId(newSample.getSampleId());

                        newPhoto.updateWithSession(app.daoSession);

                        // Bitmap references are shared with the current photo, not copied, so
                        // recycling either photo's bitmap affects both.
                        newPhoto.bitmap = app.currentPhoto.bitmap;
                        newPhoto.thumbnail = app.currentPhoto.thumbnail;

                        app.paintingProcessor.savePhoto(newPhoto);
                        app.currentPhoto.getColorSample().save(app.daoSession);
                        app.currentPhoto.getMaskColorSample().save(app.daoSession);
                    }
                }
                else {
                    if (app.currentPhoto != null && !app.currentPhoto.isNew()) {
                        app.currentPhoto.getColorSample().save(app.daoSession);

                        app.currentPhoto.getMaskColorSample().save(app.daoSession);

                        app.currentPhoto.persist();
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the save. It dismisses the progress HUD that onPreExecute
         * showed, clears history and finishes into ProjectActivity.
         */
        @Override
        public void onPostExecute(Void result) {
            running = false;

            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    ColorcatchApplication.getInstance().paintingProcessor.clearHistory();

                    activity.restartProjectActivity();
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        public void onPreExecute() {
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }
    }

    /**
     * Opens ColorSelectActivity on a working copy. The photo's color sample is copied into
     * app.currentColorSample, the picker edits that copy, and onActivityResult for request 465
     * copies it back only on RESULT_OK. Unlike the tasks, this listener holds a strong reference
     * to the activity.
     */
    public static class ModifyColorsClickListener implements View.OnClickListener {

        public final PaintingActivity activity;

        public ModifyColorsClickListener(PaintingActivity currentActivity) {
            activity = currentActivity;
        }

        @Override
        public void onClick(View v) {
            activity.hideAdjustmentBars();
            activity.wheelSlider.setVisibility(View.GONE);
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            // Cached texture buffers in the processor are cleared before the picker opens. The
            // result handler reloads textures afterwards when hasTextures is set.
            app.paintingProcessor.textureBuffers.clear();
            if (app.currentColorSample == null) {
                app.currentColorSample = new ColorSample();
                app.currentColorSample.setCreationDate(new Date());
            }
            app.currentColorSample.copyFrom(app.currentPhoto.getColorSample());
            app.currentColorSample.setSampleType(2);
            app.currentColorSample.setEditable(false);
            // The picker starts with color position 1 and that color's swatch selected; a
            // cancelled result also resets the position to 1.
            app.currentSwatch = app.currentColorSample.getSwatchAt(1);
            app.selectedColorPosition = 1;
            Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorSelectActivity.class);
            intent.putExtra("isPaintingActivity", true);
            intent.setFlags(1048576);
            // Leaving for the picker must not trigger the save-and-release path in onPause.
            // onActivityResult sets the flag back to true.
            activity.canSaveAndFinishOnStop = false;
            activity.startActivityForResult(intent, 465);
        }
    }

    // Custom listener use by to SeekBar to handle brightness change or texture ratio change
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        public SeekBarListener() {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            Logger.log(2, "PaintingActivity", "Change Color Light start tracking at " + seekBar.getProgress());
        }

        /**
         * Work starts only when the finger lifts, so one ChangeSeekbarValueTask runs per drag. The
         * same listener serves both bars, and the task reads textureMode to decide whether the
         * value is a bleach or a texture scale. If another task is running, the change is dropped.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (canUsePainting()) {
                Logger.log(2, "PaintingActivity", "Seekbar : progress = "
                        + seekBar.getProgress() + " -- max value = " + seekBar.getMax());

                seekbarTask = new ChangeSeekbarValueTask(PaintingActivity.this);
                seekbarTask.execute(seekBar.getProgress());
                // Runs on the main thread right after the task starts, so it can still show the
                // color from before the worker applied the new value.
                refreshColorButtons();
            }
        }
    }

    /**
     * Opens the favorites list with request 467. The result handler copies the chosen sample,
     * looked up by id, into the photo, or restores the snapshot taken here.
     */
    public void displayFavoriteColorSamples(View v) {
        // Keep a copy of the current color sample to restore it if nothing is chosen
        tempSample.copyFrom(ColorcatchApplication.getInstance().currentPhoto.getColorSample());

        hideAdjustmentBars();

        Intent intent = new Intent(ColorcatchApplication.getAppContext(), FavoriteColorSamplesActivity.class);
        canSaveAndFinishOnStop = false;
        startActivityForResult(intent, 467);
    }

    /**
     * Handles back navigation. A stored photo with no edits returns straight to ProjectActivity
     * after history is cleared. Otherwise a dialog offers save, save-as-copy (stored photos only)
     * and not-save, all handled by SavePhotoTask. The flag is cleared first so onPause does not
     * run its own save on this path.
     */
    public void doneWithPainting(View v) {

        canSaveAndFinishOnStop = false;

        if (!hasChanges && !ColorcatchApplication.getInstance().currentPhoto.isNew()) {
            ColorcatchApplication.getInstance().paintingProcessor.clearHistory();
            restartProjectActivity();
        }
        else {
            List<CharSequence> popupItems = new ArrayList<>();

            popupItems.add(getString(R.string.global_save));
            if (!ColorcatchApplication.getInstance().currentPhoto.isNew()) {
                popupItems.add(getString(R.string.global_save_as_copy));
            }
            popupItems.add(getString(R.string.global_not_save));

            CharSequence[] actionArray = popupItems.toArray(new CharSequence[popupItems.size()]);

            final SaveOptionListener listener = new SaveOptionListener(actionArray);

            new MaterialAlertDialogBuilder(this,
                    R.style.MaterialAlertDialog_MaterialComponents)
                    .setCancelable(true)
                    .setItems(actionArray, listener)
                    .show();
        }
    }

    /**
     * Derives the brush radius in image pixels. scaleFactorDp is multiplied by xdpi (pixels per
     * inch), so it acts as a length in inches: 0.18 on phones and 0.16 on tablets, replaced by
     * 0.12 at 120 dpi or less and 0.14 above 480 dpi. The result is divided by scaleFactor.
     * Example: a phone with densityDpi 420, xdpi 420 and scaleFactor 2 gives (0.18 × 420) / 2 =
     * 37.8, truncated to 37.
     */
    @Override
    public void onImageScaleChanged(float scaleFactor) {

        Logger.log(true, 2, "PaintingActivity", "onScaleEnd");
        float scaleFactorDp;
        boolean tabletSize = getResources().getBoolean(R.bool.is_tablet);
        if (tabletSize) {
            scaleFactorDp = 0.16f;
        }
        else {
            scaleFactorDp = 0.18f;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        int dpi = dm.densityDpi;
        if (dpi <= 120) {
            scaleFactorDp = 0.12f;
        }
        else if (dpi > 480) {
            scaleFactorDp = 0.14f;
        }

        pixelRadius = (int) ((scaleFactorDp * dm.xdpi) / scaleFactor);

        paintingView.invalidate();
    }

    /**
     * Only the magic tool reacts to taps, and only while the toolbox is closed and the selected
     * mask slot has a swatch; a slot without a swatch shows a dialog asking for a color. The last
     * touch point is mapped into image coordinates to check that it lies inside the image, while
     * the pixel index is built from the x and y arguments.
     */
    @Override
    public void onSingleTap(float x, float y) {
        Logger.log(true, 2, "PaintingActivity", "onPaintingViewTap");
        Logger.log(false, 3, "PaintingActivity",
                "Single tap x:" + x + " y:" + y);

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        hideAdjustmentBars();

        Color colorToApply = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition);
        if (colorToApply.getSwatchColor() != null) {
            if (paintingMode == 1 && !toolboxShown) {
                float[] touch = new float[2];

                touch[0] = paintingView.lastTouchPoint.x;
                touch[1] = paintingView.lastTouchPoint.y;
                paintingView.invertPoints(touch);

                if (canUsePainting() && touch[0] > 0.0f && touch[1] > 0.0f && touch[0] < app.paintingProcessor.imageWidth && touch[1] < app.paintingProcessor.imageHeight) {
                    magicPaintingTask = new MagicPaintingTask(PaintingActivity.this);
                    // Hides the wheel before the selection starts; MagicPaintingTask shows it
                    // again when beginSelect returns true.
                    refreshActionView(false);

                    // Row-major pixel index, y × imageWidth + x. Example: width 1000 and a tap at
                    // x 20, y 3 gives 3020.
                    int paintPos = ((int) y) * app.paintingProcessor.imageWidth + ((int) x);
                    magicPaintingTask.execute(new PixelPoint(paintPos));

                    hasChanges = true;
                }
            }
        }
        else {
            showOkDialog(R.string.painting_choose_color_for_mask);
        }
    }

    /**
     * Device button handler. buttonHeld debounces presses: a release is acted on only when no
     * earlier press is still being processed. The flag is cleared in onEepromData when the device
     * or USB link is missing, in onConnectionChanged on disconnect, and after ComputeColorsTask
     * applies its color.
     */
    @Override
    public void onButtonPressed(boolean released) {

        if (released && !buttonHeld) {
            buttonHeld = true;
            // clickSelectedColor touches views, so it is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    clickSelectedColor();
                }
            });

            // stop runnable doing battery checks on the device
            ColorcatchApplication.getInstance().usbDeviceHandler.stopBatteryCheck();

            // Request device latest image
            ColorcatchApplication.getInstance().usbDeviceHandler.requestImage();
        }
    }

    @Override
    public void onDeviceColorMeasured(BluetoothSppService deviceHandle, int[] colorSelected) {
        // Each component is masked with 0xFF, so any int in the array becomes 0 to 255; for
        // example -1 becomes 255.
        RgbColor rgbColor = new RgbColor(0xFF & colorSelected[0], 0xFF & colorSelected[1], 0xFF & colorSelected[2]);

        applyColor(rgbColor);
    }

    /**
     * The device badges on the selected slot depend on the connection state, so the action view
     * and slot buttons are refreshed.
     */
    @Override
    public void onDeviceConnected(BluetoothSppService deviceHandle) {
        showToastResource(R.string.colorcatch_manager_device_connected);
        refreshWheelState();
        refreshActionView(false);
    }

    /**
     * Called for each move step. Erase and magic modes draw one stroke segment of pixelRadius;
     * refreshActionView already set processor.subtractMode for erase. Zoom mode pans the view.
     * Line and polygon modes pan near the borders and keep the magnifier under the finger, leaving
     * the drawing itself to onScrollEnd.
     */
    @Override
    public void onMove(float fromX, float fromY, float toX, float toY) {
        Logger.log(true, 2, "PaintingActivity", "onPaintingViewTouchMove");
        Locale locale = Locale.US;
        Logger.log(false, 4, "PaintingActivity",
                String.format(locale, "%s *** Move *** from position %.02fx%.02f to position %.02fx%.02f",
                        getPaintingModeName(paintingMode).toUpperCase(locale), fromX, fromY, toX, toY));
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Color color = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition);
        if (paintingMode == 0) {
            app.paintingProcessor.drawStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), pixelRadius);
            paintingView.invalidate();
        } else if (paintingMode == 1) {
            if (color.getSwatchColor() != null) {
                app.paintingProcessor.drawStroke(new Point((int) fromX, (int) fromY), new Point((int) toX, (int) toY), pixelRadius);
                paintingView.invalidate();
            }
        } else if (paintingMode == 2) {
            paintingView.translateImage(toX - fromX, toY - fromY);
            paintingView.updateStrokePoints();
        } else if ((paintingMode == 3 || paintingMode == 5 || paintingMode == 6) && color.getSwatchColor() != null) {
            Logger.log(false, 3, "PaintingActivity",
                    String.format(locale, "TouchPosition - %.02fx%.02f -- toX-toY = %.02fx%.02f",
                            paintingView.lastTouchPoint.x, paintingView.lastTouchPoint.y, toX, toY));
            float[] touch = new float[2];
            touch[0] = paintingView.lastTouchPoint.x;
            touch[1] = paintingView.lastTouchPoint.y;
            // invertPoints maps touch into image coordinates in place and returns a matrix.
            // Entries 0 and 4 of getValues are that matrix's x and y scale terms, which convert
            // the screen pan step for the stored stroke points.
            Matrix matrix = paintingView.invertPoints(touch);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            PaintingProcessor processor = app.paintingProcessor;
            float scale = paintingView.scale;
            // Panning is allowed while the touch, in image coordinates, lies within three quarters
            // of the image size divided by the view scale beyond each edge. Example: width 1200 at
            // scale 2 gives a margin of 900 / 2 = 450, so x may range from -450 to 1650.
            float marginX = processor.imageWidth * 3.0F / 4.0F / scale;
            float marginY = processor.imageHeight * 3.0F / 4.0F / scale;
            // Scroll the painting view while drawing near its borders
            if (!paintingView.strokePoints.isEmpty()) {
                // Each edge check moves the view by panStep toward the finger and shifts every
                // stored stroke point by the matching amount, so the points move together with the
                // image.
                if (touch[0] > -marginX && touch[0] < app.paintingProcessor.imageWidth + marginX) {
                    if (paintingView.lastTouchPoint.x < touchMargin) {
                        paintingView.translateImage(panStep, 0.0F);
                        for (PointF point : paintingView.strokePoints) {
                            point.x += panStep / matrixValues[0];
                        }
                    }
                    if (paintingView.lastTouchPoint.x >= paintingView.getWidth() - touchMargin) {
                        paintingView.translateImage(-panStep, 0.0F);
                        for (PointF point : paintingView.strokePoints) {
                            point.x -= panStep / matrixValues[0];
                        }
                    }
                }
                if (touch[1] > -marginY && touch[1] < app.paintingProcessor.imageHeight + marginY) {
                    if (paintingView.lastTouchPoint.y < touchMargin) {
                        paintingView.translateImage(0.0F, panStep);
                        for (PointF point : paintingView.strokePoints) {
                            point.y += panStep / matrixValues[4];
                        }
                    }
                    if (paintingView.lastTouchPoint.y >= paintingView.getHeight() - touchMargin) {
                        paintingView.translateImage(0.0F, -panStep);
                        for (PointF point : paintingView.strokePoints) {
                            point.y -= panStep / matrixValues[4];
                        }
                    }
                }
            }
            paintingView.invalidate();
            // A fresh snapshot of the whole painting view is allocated on every move, so the cost
            // grows with the view size.
            Bitmap bitmap = captureView(paintingView);
            float[] loupePoint = new float[2];
            loupePoint[0] = paintingView.lastTouchPoint.x;
            loupePoint[1] = paintingView.lastTouchPoint.y;
            loupeView.update(bitmap, loupePoint);
            // Centers the loupe horizontally on the finger; loupeSize / 2 is integer division.
            loupeView.setTranslationX(paintingView.lastTouchPoint.x - loupeSize / 2);
            float touchY = paintingView.lastTouchPoint.y;
            // When near the top, the loupe sits half a loupe size below the finger; otherwise it
            // sits one and a half sizes above, so the whole loupe clears the finger. Example with
            // loupeSize 80: a touch at y 60, not yet below, gives a translation of 100; a touch at
            // y 300 gives 180.
            if (touchY < loupeLowerThreshold && !loupeBelow || loupeBelow && touchY < loupeUpperThreshold) {
                loupeBelow = true;
                loupeView.setTranslationY(touchY + loupeSize / 2);
            } else {
                loupeBelow = false;
                loupeView.setTranslationY(touchY - loupeSize * 1.5F);
            }
            loupeView.requestLayout();
        }
    }

    /**
     * The drag ended without a drop. clickSelectedColor closes an open toolbox before the
     * selection moves, then the views are refreshed and the selected slot's toolbox reopens after
     * a delay.
     */
    @Override
    public void onDragEnd(int i) {
        hideAdjustmentBars();
        clickSelectedColor();
        // selectedColorPosition is 1-based, while the grid position is 0-based.
        ColorcatchApplication.getInstance().selectedColorPosition = i + 1;
        refreshActionView(false);
        refreshColorsGridView();
        performDelayedColorClick();
    }

    @Override
    public void onDragAbort() {
        hideAdjustmentBars();
        refreshActionView(false);
        refreshColorsGridView();
    }

    @Override
    public void onDragBegin() {
        hideAdjustmentBars();
    }

    /**
     * Handles a grid color dropped on a target. Grid positions are 0-based, so the dragged color
     * is position oldPosition + 1. newPosition values from 10 up denote mask slots and 100 the
     * painting surface; any other value only schedules the delayed toolbox click.
     */
    @Override
    public void onDrop(int oldPosition, int newPosition, float newX, float newY) {
        hideAdjustmentBars();
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        hasChanges = true;

        Color colorToMove = app.currentPhoto.getColorSample().getColorByPosition(oldPosition + 1);
        // This situation implicates that the new position is inside the mask colors view
        if (newPosition >= 10 && newPosition <= 15) {
            // The target slot view is made fully opaque again after the drag.
            colorViews.get(newPosition - 10).setAlpha(1.0f);

            new StringBuilder().append("Drag&Drop finished with color :").append(oldPosition).append(" & ").append(newPosition).append(" WorkingColor pos = ").
                    append(app.selectedColorPosition);

            ColorSample colorSample = app.currentPhoto.getMaskColorSample();
            // Mask positions are 1-based, so newPosition - 9 maps 10 to mask position 1 and 14 to
            // 5.
            int realNewPos = newPosition - 9;

            Color modifiedColor = colorSample.getColorByPosition(realNewPos);
            if (modifiedColor == null) { return; }
            SwatchColor btmSwatch = colorToMove.getSwatchColor();
            modifiedColor.setSwatchColor(btmSwatch);
            // A dragged color without a swatch leaves the slot marked empty. The texture always
            // comes from the dragged color's resolved texture.
            modifiedColor.setEmpty(btmSwatch == null);
            modifiedColor.setTexture(colorToMove.resolveTexture());

            // Set back mask color as not having a color sample associated
            app.currentPhoto.getColorSample().setLinked(false);

            if (hasTextures) {
                PaintingProcessor.reloadTextures();
            }

            // Operation 2 reloads the colors into the processor and repaints. true refreshes the
            // grid afterwards, and false skips the task's own delayed click because one is
            // scheduled at the end of this method.
            startPaintingTask(2, true, false);

            app.selectedMaskPosition = realNewPos;

            refreshActionView(false);
            refreshColorsGridView();
        }
        // Otherwise check if the color was dropped on the painting surface
        else if (newPosition == 100) {
            float[] touch = new float[2];
            touch[0] = newX;
            touch[1] = newY;
            paintingView.invertPoints(touch);
            int computedColor;
            // Returns the mask position painted under the drop point in image coordinates. A
            // result of 255 aborts the drop with a warning and no change.
            computedColor = app.paintingProcessor.getMaskColorAt(touch);
            if (computedColor == 255) {
                refreshColorsGridView();
                refreshActionView(false);
                showWarningDialog(R.string.painting_mov_color_on_painting_surface);
            }
            else {
                SwatchColor btmSwatch = colorToMove.getSwatchColor();
                Color colorToTarget = app.currentPhoto.getMaskColorSample().getColorByPosition(computedColor);
                // Compared by reference. Dropping the same swatch object the target already has
                // only refreshes the views and skips the repaint.
                if (colorToTarget.getSwatchColor() != btmSwatch) {
                    colorToTarget.setSwatchColor(btmSwatch);
                    // A swatch that carries its own image file gets no separate texture; otherwise
                    // the dragged color's texture is kept.
                    if (btmSwatch != null && StringChecks.isNotEmpty(btmSwatch.getImageFileName())) {
                        colorToTarget.setTexture(null);
                    }
                    else {
                        colorToTarget.setTexture(colorToMove.resolveTexture());
                    }

                    // Set mask color as not having a color sample associated with it
                    app.currentPhoto.getColorSample().setLinked(false);

                    app.selectedMaskPosition = computedColor;

                    PaintingProcessor.reloadTextures();
                    startPaintingTask(2, true, false);
                }
                else {
                    refreshColorsGridView();
                    refreshActionView(false);
                }
            }
        }

        performDelayedColorClick();
    }

    /**
     * Long press offers a single save-image action, handled by PaintingOptionsListener through its
     * label. refreshActionView enables long press only in magic mode.
     */
    @Override
    public void onLongPress() {
        Logger.log(true, 2, "PaintingActivity", "onPaintingViewLongPress");
        CharSequence[] options = {getString(R.string.painting_save_image)};
        PaintingOptionsListener listener = new PaintingOptionsListener(options);
        Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog)).setItems(options, listener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.export_painting) {

            showExportDialog();
            return true;
        }
        return false;
    }

    /**
     * Runs on every pause. It closes the adjustment bars, lets the processor save its state and
     * hides the keyboard from the rename field. Only when the activity is finishing and
     * canSaveAndFinishOnStop is still true does it cancel tasks, save if needed and release the
     * processor. Paths that leave through a child activity, the save dialog, email or share clear
     * the flag first.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideAdjustmentBars();

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        if (app.paintingProcessor != null) {
            app.paintingProcessor.saveState();
        }

        final View view = findViewById(R.id.editPhotoName);
        // Get a reference to the InputMethodManager system service
        final InputMethodManager inm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && inm != null) {
            // hide keyboard
            inm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Save changes when the activity is finishing and saving is allowed
        if (canSaveAndFinishOnStop && isFinishing()) {
            // Tasks are cancelled and the progress HUD dismissed before any save or release.
            cancelAllTasks();
            ColorcatchApplication application = ColorcatchApplication.getInstance();

            if (application.currentPhoto != null && application.paintingProcessor != null) {
                if (hasChanges || application.currentPhoto.isNew()) {
                    // The snapshot overwrites the live sample, so the saved colors are those last
                    // captured in tempSample.
                    if (tempSample != null) {
                        application.currentPhoto.getColorSample().copyFrom(tempSample);
                    }

                    // A new photo's sample is not saved separately here; savePhoto below receives
                    // the whole photo.
                    if (!application.currentPhoto.isNew()) {
                        // Persist correct colorsample for current photo
                        application.currentPhoto.getColorSample().save(app.daoSession);
                    }

                    // Save photo only if its bitmaps are still available
                    Bitmap originalBitmap = application.currentPhoto.bitmap;
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        Bitmap thumbnailBitmap = application.currentPhoto.thumbnail;
                        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                            application.paintingProcessor.savePhoto(application.currentPhoto);
                        }
                    }
                }

                // History is cleared and the processor is released and set to null. Every later
                // access must therefore check paintingProcessor for null, as the tasks and initializeUI
                // do.
                application.paintingProcessor.clearHistory();
                application.paintingProcessor.release();
                application.paintingProcessor = null;
            }
        }
    }

    /**
     * When the UI exists, the magnifier sizes are converted from dp to pixels (80 dp loupe, 90 and
     * 130 dp thresholds, 30 dp edge margin) and saving on finish is re-armed. A false result from
     * refreshActionView, meaning layout views are missing, also restarts the project screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (app.currentPhoto == null) {
            restartProjectActivity();
        }

        if (uiInitialized) {
            loupeSize = ColorScale.dpToPx(80.0f);
            loupeLowerThreshold = ColorScale.dpToPx(90.0f);
            loupeUpperThreshold = ColorScale.dpToPx(130.0f);
            touchMargin = ColorScale.dpToPx(30.0f);
            canSaveAndFinishOnStop = true;
            // Cleared on return; the email and share paths set it to true before leaving.
            app.databaseReady = false;

            if (!refreshActionView(false)) {
                restartProjectActivity();
            }
            refreshColorsGridView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Image data from the USB device after a button press. With bytes present, the LEDs are
     * switched off and the raw pixel data is demosaiced into a 224 × 224 ARGB bitmap. Once
     * LibraryManager reports its library loaded, ComputeColorsTask extracts the main colors. With
     * no bytes, another image is requested.
     */
    @Override
    public void onEepromData(ByteBuffer imageBytes) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (app.usbConnected) {
            NanoDevice dev = app.usbDeviceHandler;
            if (null == dev) {
                buttonHeld = false;
            }
            else {
                CalibrationConfig state = dev.deviceState;
                if (null != imageBytes) {
                    // Switch LEDs off
                    dev.ledsOff();

                    state.pixelData = imageBytes.array();

                    Bitmap bitmap = Bitmap.createBitmap(ColorExtractor.toArgb(ColorExtractor.demosaic(state)),
                            224, 224, Bitmap.Config.ARGB_8888);

                    // An offset of 2 with a size of 220 cuts exactly 2 pixels from each side: 2 +
                    // 220 + 2 = 224. The cropped bitmap is kept and the full-size one is recycled.
                    final Bitmap cropped = Bitmap.createBitmap(bitmap, 2, 2, 220, 220);
                    BitmapUtils.recycleBitmap(bitmap);

                    LibraryManager.getInstance().load(new LibraryLoadingTask.LibraryLoadingCallback() {
                        @Override
                        public void libraryLoaded(boolean libraryLoaded) {
                            LibraryManager.getInstance().setLoaded(libraryLoaded);
                            if (libraryLoaded) {
                                computeColorsTask = new ComputeColorsTask(PaintingActivity.this);
                                computeColorsTask.execute(cropped);
                            }
                        }
                    });
                }
                else {
                    // We can request a new one.
                    dev.requestImage();
                }
            }
        }
        else {
            buttonHeld = false;
        }
    }

    /**
     * Operation 1 redoes through the processor, and the task marks hasChanges. The canRedo check
     * keeps an empty task from starting.
     */
    public void redoPainting(View view) {
        hideAdjustmentBars();

        if (ColorcatchApplication.getInstance().paintingProcessor.canRedo()) {
            startPaintingTask(1, false, false);
        }
    }

    /**
     * Repaints the five mask slots from the photo's mask sample. Drag is disabled during the
     * update and re-enabled with this activity at the end. A mask sample with fewer than 5 colors
     * is first passed to the harmony helper with entry 11 of harmonyNames. Each slot gets its
     * 1-based label, tool badge, shading badge, thumbnail and, when selected, device badges.
     */
    @SuppressLint("NewApi")
    public final void refreshColorButtons() {
        GridView gridView = findViewById(R.id.colorSampleGridView);
        if (gridView != null && gridView.getAdapter() != null && ColorcatchApplication.getInstance().currentPhoto != null) {
            ColorGridAdapter adapter = (ColorGridAdapter) gridView.getAdapter();
            adapter.disableDrag();

            if (ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample().getColorCount() < 5) {
                HarmonyPalettes.applyHarmonyName(ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample(), HarmonyPalettes.harmonyNames[11], true);
            }
            for (int i = 0; i < 5; i++) {

                // Get Current View & it's ImageView element
                ViewGroup view = colorViews.get(i);

                ImageView colorImageView = view.findViewById(R.id.roundedImageView);
                ImageView selectedImageView = view.findViewById(R.id.icToolImageView);
                ImageView shadingImageView = view.findViewById(R.id.icColorLightningImageView);
                ImageView nanoImageView = view.findViewById(R.id.icNanoImageView);
                ImageView cc3ImageView = view.findViewById(R.id.icCC3ImageView);
                TextView colorRefTextView = view.findViewById(R.id.colorRefTextView);

                // Color positions are 1-indexed
                colorRefTextView.setText(String.valueOf(i + 1));

                ColorcatchApplication app = ColorcatchApplication.getInstance();
                int colorInt;

                // getColorByPosition is 1-based, hence i + 1. A null color leaves the slot with
                // its label set and its image cleared.
                Color colorToDisplay = app.currentPhoto.getMaskColorSample().getColorByPosition(i + 1);

                colorImageView.setImageDrawable(null);
                if (colorToDisplay != null) {
                    colorInt = ColorSampleRenderer.getColorInt(colorToDisplay);
                    boolean selected = app.selectedMaskPosition == i + 1;
                    if (colorToDisplay.getSwatchColor() != null) {
                        Logger.log(3, "PaintingActivity", "When refreshing maskColors color and swatchColor are not null");
                        colorRefTextView.setTextColor(ColorSampleRenderer.getLabelColor(colorToDisplay));

                        // Only the selected slot shows a tool badge: a line icon in line mode, the
                        // magic icon in magic mode, and none in any other mode.
                        if (selected) {
                            if (paintingMode == 3) {
                                selectedImageView.setImageResource(R.drawable.ic_line);
                                selectedImageView.setVisibility(View.VISIBLE);
                            } else if (paintingMode == 1) {
                                selectedImageView.setImageResource(R.drawable.ic_magic_tool_selected);
                                selectedImageView.setVisibility(View.VISIBLE);
                            } else {
                                selectedImageView.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            selectedImageView.setVisibility(View.INVISIBLE);
                        }

                        // Show the shading indicator for darkened colors
                        if (colorToDisplay.getBleach() < 40.0)
                        {
                            shadingImageView.setVisibility(View.VISIBLE);
                            shadingImageView.setColorFilter(colorInt);
                        }
                        else
                        {
                            shadingImageView.setVisibility(View.INVISIBLE);
                        }

                        SwatchColor simSwatchMatch = colorToDisplay.getSwatchColor();
                        boolean doStandardRender = true;
                        // The swatch's own image file wins over the color's texture name. The
                        // swatch image is shown as is, while a color texture is drawn with the
                        // swatch RGB behind it (DST_OVER). Paths starting with imports/textures/
                        // resolve under the app files directory; all others resolve in the bundled
                        // assets.
                        if (this.hasTextures && simSwatchMatch != null) {
                            String colorTextureName = colorToDisplay.getTextureName();
                            String swatchTexture = simSwatchMatch.getImageFileName();

                            if (StringChecks.isNotEmpty(swatchTexture)) {
                                Logger.log(3, "PaintingActivity", "Trying to load textured swatchColor at pos " + (i + 1));
                                try {
                                    // Load the file from the imports folder or the assets
                                    String url;
                                    if (swatchTexture.startsWith("imports/textures/")) {
                                        url = new File(ColorcatchApplication.getAppContext().getFilesDir(),
                                                swatchTexture).getAbsolutePath();
                                    }
                                    else {
                                        url = "file:///android_asset/swatchs/textures/" + swatchTexture;
                                    }
                                    // Picasso loads asynchronously into the view, and the
                                    // placeholder transform adds the rounded border, thicker for
                                    // the selected slot. Exceptions thrown while building the
                                    // request are swallowed, and the slot then keeps no image.
                                    Picasso.get().load(url)
                                            .fit()
                                            .centerCrop()
                                            .transform(selected ? texturePlaceholder : defaultPlaceholder).into(colorImageView);
                                } catch (Exception e) {
                                }
                                doStandardRender = false;
                            } else if (StringChecks.isNotEmpty(colorTextureName)) {
                                Logger.log(3, "PaintingActivity", "Trying to load textured color at pos " + (i + 1));
                                try {
                                    String url;
                                    if (colorTextureName.startsWith("imports/textures/")) {
                                        url = new File(ColorcatchApplication.getAppContext().getFilesDir(),
                                                colorTextureName).getAbsolutePath();
                                    }
                                    else {
                                        url = "file:///android_asset/swatchs/textures/" + colorTextureName;
                                    }

                                    Picasso.get().load(url)
                                            .transform(new ColorTintTransformation(android.graphics.Color.rgb(simSwatchMatch.getRgbRed(), simSwatchMatch.getRgbGreen(), simSwatchMatch.getRgbBlue()), PorterDuff.Mode.DST_OVER))
                                            .fit()
                                            .centerCrop()
                                            .transform(selected ? texturePlaceholder : defaultPlaceholder).into(colorImageView);
                                } catch (Exception e) {
                                    // The texture is just not rendered
                                }
                                doStandardRender = false;
                            }
                        } else if (getPackageName().contains("amefird")) {
                            Logger.log(3, "PaintingActivity", "Trying to load amefird background at pos " + (i + 1));
                            try {
                                // this is an amefird flavor, we will try to render a background
                                String template = FileUtils.getBasePath() + "background_color_amefird_full.png";
                                if (simSwatchMatch != null) {
                                    long csi_id = simSwatchMatch.getPage().getSwatch().getServerId();
                                    long amefird_csi_id = ColorcatchApplication.getAppContext().getResources().getInteger(R.integer.amefird_csi_colorwall);

                                    if (csi_id == amefird_csi_id) {
                                        // this is a csi color
                                        template = FileUtils.getBasePath() + "background_color_csi_full.png";
                                    }
                                    final String url = "file:///android_asset/" + template;

                                    Picasso.get().load(url)
                                            .transform(new ColorTintTransformation(android.graphics.Color.rgb(simSwatchMatch.getRgbRed(), simSwatchMatch.getRgbGreen(), simSwatchMatch.getRgbBlue()), PorterDuff.Mode.MULTIPLY))
                                            .fit()
                                            .centerCrop()
                                            .transform(selected ? texturePlaceholder : defaultPlaceholder).into(colorImageView);
                                }
                            } catch (Exception e) {
                                // The background is just not rendered
                            }
                            // Set even when loading throws, so this flavor never falls back to the
                            // plain fill.
                            doStandardRender = false;
                        }

                        // Plain fill: the slot background becomes a rounded drawable, bordered
                        // when selected. mutate() gives this view its own drawable state before
                        // setColor, so other views using the same resource keep their color.
                        if (doStandardRender && simSwatchMatch != null) {
                            Logger.log(3, "PaintingActivity", "Load standard swatchColor at pos " + (i + 1));

                            if (selected) {
                                view.setBackgroundResource(R.drawable.rounded_edges_bordered);
                            } else {
                                view.setBackgroundResource(R.drawable.rounded_edges);
                            }
                            ((GradientDrawable) view.getBackground().mutate()).setColor(
                                    android.graphics.Color.argb(255, simSwatchMatch.getRgbRed(), simSwatchMatch.getRgbGreen(), simSwatchMatch.getRgbBlue()));
                        }
                    } else {
                        // A slot whose color has no swatch is drawn as empty: black label and
                        // tint, a light gray bordered background when selected, the empty drawable
                        // otherwise, and no tool or shading badge.
                        colorInt = ColorScale.getColor(R.color.black);
                        Logger.log(3, "PaintingActivity", "Load empty color (color and swatchColor are null");
                        colorRefTextView.setTextColor(0xFF000000);
                        if (app.selectedMaskPosition == i + 1) {
                            view.setBackgroundResource(R.drawable.rounded_edges_bordered);
                            ((GradientDrawable) view.getBackground().mutate()).setColor(
                                    android.graphics.Color.argb(255, 227, 227, 227));
                        } else {
                            view.setBackgroundResource(R.drawable.rounded_edges_empty);
                        }
                        selectedImageView.setVisibility(View.INVISIBLE);
                        shadingImageView.setVisibility(View.INVISIBLE);
                    }

                    // Device badges appear only on the selected slot, tinted with its color. One
                    // shows while USB is connected, the other while the Bluetooth service reports
                    // state 3.
                    if (selected) {

                        if (app.usbConnected) {

                            nanoImageView.setVisibility(View.VISIBLE);
                            nanoImageView.setColorFilter(colorInt);
                        } else {
                            nanoImageView.setVisibility(View.GONE);
                        }
                        if (BluetoothSppService.getInstance().getState() == 3) {
                            cc3ImageView.setVisibility(View.VISIBLE);
                            cc3ImageView.setColorFilter(colorInt);
                        } else {
                            cc3ImageView.setVisibility(View.GONE);
                        }
                    } else {
                        nanoImageView.setVisibility(View.GONE);
                        cc3ImageView.setVisibility(View.GONE);
                    }
                }
            }
            adapter.enableDrag(this);
        }
    }

    /**
     * Both dialog helpers refresh the action view when the positive button is pressed. The warning
     * dialog also has a cancel button that only closes it.
     */
    public final void showWarningDialog(int messageResource) {
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                .setIcon(R.drawable.ic_baseline_new_releases_24).setMessage(messageResource)
                .setPositiveButton(R.string.global_yes, (t, id) -> { refreshActionView(false); })
                .setNeutralButton(android.R.string.cancel, (t, id) -> { })
                .show();
    }

    public final void showOkDialog(int messageResource) {
        new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_MaterialComponents)
                .setIcon(R.drawable.ic_baseline_new_releases_24).setMessage(messageResource)
                .setPositiveButton(R.string.global_ok, (t, id) -> { refreshActionView(false); })
                .show();
    }

    /**
     * Mode 0. refreshActionView then turns on the processor's subtractMode and lights the eraser
     * icon.
     */
    public void setErasePaintMode(View v) {
        hideAdjustmentBars();

        paintingMode = 0;
        refreshActionView(false);
    }

    /**
     * Mode 2: moves pan the image instead of painting. refreshActionView lights the zoom icon and
     * disables long press.
     */
    public void setZoomMode(View view) {
        hideAdjustmentBars();

        paintingMode = 2;
        refreshActionView(false);
    }

    @Override
    public void onDeviceDisconnected(BluetoothSppService deviceHandle) {
        showToastResource(R.string.colorcatch_manager_device_disconnected);
        refreshWheelState();
        refreshActionView(false);
    }

    /**
     * Undo runs only when the processor has history. Any magnifier view is then removed from the
     * paintingLayout.
     */
    public void undoPainting(View view) {
        if (ColorcatchApplication.getInstance().paintingProcessor.canUndo()) {
            hideAdjustmentBars();
            startPaintingTask(0, false, false);
            if (loupeView != null) {
                ((RelativeLayout) findViewById(R.id.paintingLayout)).removeView(loupeView);
            }
        }
    }

    /**
     * A lost wireless connection also clears usbConnected and the button debounce, so the next
     * press is accepted.
     */
    @Override
    public void onConnectionChanged(boolean wirelessConnected) {
        if (!wirelessConnected) {
            buttonHeld = false;
            ColorcatchApplication.getInstance().usbConnected = false;
        }
        refreshActionView(false);
        refreshColorButtons();
    }

    /**
     * First step of a move gesture, with the same mode dispatch as onMove. It hides the bars and
     * wheel and computes pixelRadius on first use. Erase and magic modes draw the first segment
     * and mark changes. Line and polygon tools create a new MagnifierView sized loupeSize, seed it
     * with a snapshot of the painting view and add it to the layout, where onScrollEnd removes it.
     */
    @Override
    public void onMoveStart(float fromX, float fromY, float toX, float toY) {
        StringBuilder builder = new StringBuilder().append(getPaintingModeName(paintingMode).toUpperCase(Locale.US))
                .append(" *** Start Move *** from position ");
        int startX = (int) fromX;
        builder.append(startX).append("x");
        int startY = (int) fromY;
        builder.append(startY).append(" to position ");
        int endX = (int) toX;
        builder.append(endX).append("x");
        int endY = (int) toY;
        builder.append(endY);
        hideAdjustmentBars();
        wheelSlider.setVisibility(View.INVISIBLE);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Color color = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition);
        if (paintingMode == 0) {
            if (pixelRadius == -1000) {
                onImageScaleChanged(paintingView.getImagePixelsPerScreenPixels());
            }
            app.paintingProcessor.drawStroke(new Point(startX, startY), new Point(endX, endY), pixelRadius);
            paintingView.requestLayout();
            hasChanges = true;
        } else if (paintingMode == 1) {
            if (color != null && color.getSwatchColor() != null) {
                if (pixelRadius == -1000) {
                    onImageScaleChanged(paintingView.getImagePixelsPerScreenPixels());
                }
                app.paintingProcessor.drawStroke(new Point(startX, startY), new Point(endX, endY), pixelRadius);
                paintingView.requestLayout();
                hasChanges = true;
            } else {
                showOkDialog(R.string.painting_choose_color_for_mask);
            }
        } else if (paintingMode == 2) {
            paintingView.translateImage(toX - fromX, toY - fromY);
            paintingView.updateStrokePoints();
        } else if (paintingMode == 3 || paintingMode == 5 || paintingMode == 6) {
            if (color != null && color.getSwatchColor() != null) {
                // Show a magnifier above the touch position
                RelativeLayout layout = findViewById(R.id.paintingLayout);
                loupeView = new MagnifierView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loupeSize, loupeSize);
                loupeView.setLayoutParams(params);
                Bitmap bitmap = captureView(paintingView);
                float[] touch = new float[2];
                touch[0] = paintingView.lastTouchPoint.x;
                touch[1] = paintingView.lastTouchPoint.y;
                float zoom = 2.0F;
                float scale = paintingView.scale;
                // Zoom starts at 2. When the view scale differs from the last gesture, it becomes
                // 1 + 1 / scale, or 1 above scale 8; for example, scale 4 gives 1.25 and lastScale
                // then holds 4.
                if (lastScale != scale) {
                    lastScale = scale;
                    zoom = scale > 8.0F ? 1.0F : 1.0F / scale + 1.0F;
                }
                loupeView.setup(bitmap, touch, zoom);
                loupeView.setTranslationX(paintingView.lastTouchPoint.x - loupeSize / 2);
                float touchY = paintingView.lastTouchPoint.y;
                // Same hysteresis as onMove: the loupe moves below once the touch is above the
                // lower threshold and stays there until the touch passes the upper one.
                if (touchY < loupeLowerThreshold && !loupeBelow || loupeBelow && touchY < loupeUpperThreshold) {
                    loupeBelow = true;
                    loupeView.setTranslationY(touchY + loupeSize / 2);
                } else {
                    loupeBelow = false;
                    loupeView.setTranslationY(touchY - loupeSize * 1.5F);
                }
                loupeView.requestLayout();
                layout.addView(loupeView);
            } else {
                showOkDialog(R.string.painting_choose_color_for_mask);
            }
        }
    }

    /**
     * End of a move gesture. Modes other than line and polygon just refresh. Line and polygon
     * modes remove the loupe and act on the stored points: the first gesture end only records a
     * start point. In line mode, the next end draws from that start to the finger; in polygon
     * modes, it either closes the shape or adds a vertex.
     */
    @Override
    public void onScrollEnd() {
        boolean firstPoint = true;
        Logger.log(true, 4, "PaintingActivity", "onPaintingViewTouchEndMove");
        // A slot without a swatch ends the gesture with no action; onMoveStart already showed the
        // dialog.
        if (ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample().getColorByPosition(ColorcatchApplication.getInstance().selectedMaskPosition).getSwatchColor() != null) {
            String modeName = getPaintingModeName(paintingMode);
            Locale locale = Locale.US;
            Logger.log(false, 4, "PaintingActivity", modeName.toUpperCase(locale) + " *** End Move ***");
            if (paintingMode != 3 && paintingMode != 5 && paintingMode != 6) {
                refreshActionView(false);
            } else {
                ((RelativeLayout) findViewById(R.id.paintingLayout)).removeView(loupeView);
                if (paintingView.strokePoints.isEmpty()) {
                    Logger.log(true, 4, "PaintingActivity", "We set Start point");
                    float[] touch = new float[2];
                    touch[0] = paintingView.lastTouchPoint.x;
                    touch[1] = paintingView.lastTouchPoint.y;
                    paintingView.setStartPoint(touch);
                    paintingView.requestLayout();
                } else if (paintingMode == 3) {
                    PointF start = paintingView.strokePoints.get(0);
                    float[] line = new float[4];
                    line[0] = start.x;
                    line[1] = start.y;
                    line[2] = paintingView.lastTouchPoint.x;
                    line[3] = paintingView.lastTouchPoint.y;
                    // Both points are mapped into image coordinates in one call. The third
                    // drawStroke argument is a fixed 3 here, instead of the pixelRadius used by
                    // the brush tools.
                    paintingView.invertPoints(line);
                    ColorcatchApplication.getInstance().paintingProcessor
                            .drawStroke(new Point((int) line[0], (int) line[1]), new Point((int) line[2], (int) line[3]), 3);
                    paintingView.invalidate();
                    paintingView.clearPoints();
                    hasChanges = true;
                    refreshActionView(false);
                } else if (paintingMode != 5 && paintingMode != 6) {
                    Logger.log(6, "PaintingActivity", "Unknown situation in onPaintingViewTouchEndMove");
                } else {
                    Logger.log(true, 4, "PaintingActivity", "We add polygon point");
                    PointF start = paintingView.strokePoints.get(0);
                    Logger.log(false, 6, "PaintingActivity",
                            String.format(locale,
                                    "*** End move ***\n-- Painting mode is %s\n-- Touch position is %.02fx%.02f\n-- Start position is %.02fx%.02f\n-- Scale factor is %.02f",
                                    getPaintingModeName(paintingMode).toUpperCase(locale), paintingView.lastTouchPoint.x,
                                    paintingView.lastTouchPoint.y, start.x, start.y, paintingView.scale));
                    // Touching near the start point closes the polygon
                    if (Math.abs(paintingView.lastTouchPoint.x - start.x) < 10.0F
                            && Math.abs(paintingView.lastTouchPoint.y - start.y) < 10.0F) {
                        if (ColorcatchApplication.getInstance().paintingProcessor.selectionPath == null) {
                            ColorcatchApplication.getInstance().paintingProcessor.selectionPath = new Path();
                        } else {
                            ColorcatchApplication.getInstance().paintingProcessor.selectionPath.reset();
                        }
                        // The path is built from originalStrokePoints, not the strokePoints
                        // compared above. The first point starts the contour with moveTo, the rest
                        // are joined with lineTo, and close ends it.
                        for (PointF point : paintingView.originalStrokePoints) {
                            if (firstPoint) {
                                ColorcatchApplication.getInstance().paintingProcessor.selectionPath.moveTo(point.x, point.y);
                                firstPoint = false;
                                continue;
                            }
                            ColorcatchApplication.getInstance().paintingProcessor.selectionPath.lineTo(point.x, point.y);
                        }
                        ColorcatchApplication.getInstance().paintingProcessor.selectionPath.close();
                        // Operation 4 applies the selection path in the background; its finishTask
                        // marks changes and re-lays out the view. In mode 6, refreshActionView has
                        // set subtractMode.
                        startPaintingTask(4, false, false);
                        paintingView.invalidate();
                        paintingView.clearPoints();
                    } else {
                        float[] touch = new float[2];
                        touch[0] = paintingView.lastTouchPoint.x;
                        touch[1] = paintingView.lastTouchPoint.y;
                        paintingView.addPoint(touch);
                        paintingView.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        paintingView.updateStrokePoints();
    }

    /**
     * Skips null entries and cancels with interruption. Each task's onCancelled resets its running
     * flag, and most also dismiss the HUD.
     */
    public final void cancelTasks(AsyncTask... tasks) {
        for (AsyncTask at : tasks) {
            if (at != null) {
                at.cancel(true);
            }
        }
    }

    public final void cancelAllTasks() {
        dismissProgressHud();
        cancelTasks(magicPaintingTask, savePhotoTask, seekbarTask, paintingTask, magicWheelTask, sendEmailTask, computeColorsTask);
    }

    /**
     * Mode 4 is the temporary seekbar mode. Leaving it always returns to magic mode 1 and hides
     * both bars. Most user actions call this first, so a bar never stays open across another tool.
     */
    public final void hideAdjustmentBars() {
        if (paintingMode == 4) {
            paintingMode = 1;
            findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
            findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
        }
    }

    // Verify if swatchs of working image's color sample has textures to handle them in graphical view
    public final void checkForTextures() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Runs only while textures are unknown or imported textures exist. It scans the mask
        // sample, then the photo's sample if nothing was found. A color counts when its swatch has
        // status 0 while hasTextures is false, or status 5 when textures were imported, and either
        // the color names a texture or its swatch color has an image file. The first hit sets
        // hasTextures and ends the scan.
        if (!this.hasTextures || app.texturesImported) {
            Photo currentPhoto = app.currentPhoto;
            ColorSample currentWorkingColorSample = currentPhoto.getMaskColorSample();
            ColorSample modifyColorSample = currentPhoto.getColorSample();
            if (currentWorkingColorSample != null && currentWorkingColorSample.getColors() != null) {
                for (Color color : currentWorkingColorSample.getColors()) {
                    SwatchColor btmSwatch = color.getSwatchColor();
                    if (btmSwatch != null) {
                        Swatch bs = btmSwatch.getPage().getSwatch();
                        if ((!this.hasTextures && bs.getStatus() == 0) || (app.texturesImported && bs.getStatus() == 5)) {
                            if (StringChecks.isNotEmpty(color.getTextureName()))
                            {
                                hasTextures = true;
                                break;
                            }
                            if (StringChecks.isNotEmpty(btmSwatch.getImageFileName())) {
                                hasTextures = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (!hasTextures && modifyColorSample != null && modifyColorSample.getColors() != null) {
                for (Color color : modifyColorSample.getColors()) {
                    SwatchColor swatchColor = color.getSwatchColor();
                    if (swatchColor != null) {
                        Swatch bs = swatchColor.getPage().getSwatch();
                        if ((!this.hasTextures && bs.getStatus() == 0) || (app.texturesImported && bs.getStatus() == 5)) {
                            if (StringChecks.isNotEmpty(color.getTextureName()))
                            {
                                hasTextures = true;
                                break;
                            }
                            if (StringChecks.isNotEmpty(swatchColor.getImageFileName())) {
                                hasTextures = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * operation: 0 undo, 1 redo, 2 and 3 reload colors and repaint, 4 apply the selection path.
     * displayColors refreshes the grid afterwards. needColorClick opens the selected slot's
     * toolbox after a delay unless the helper is shown. The request is dropped while another
     * tracked task runs.
     */
    public void startPaintingTask(int operation, boolean displayColors, boolean needColorClick) {
        if (canUsePainting()) {
            wheelSlider.setVisibility(View.GONE);
            paintingTask = new PaintingTask(this, operation, displayColors, needColorClick);
            paintingTask.execute();
        }
    }

    /**
     * Performs one processor operation off the main thread, then saves processor state and updates
     * the UI on the main thread. Exceptions from the processor are logged, and the UI update still
     * runs.
     */
    public static class PaintingTask extends AsyncTask<Void, Void, Void> {
        public boolean running;
        public WeakReference<PaintingActivity> activityRef;
        public final int operation;
        public final boolean displayColors;
        public final boolean needColorClick;

        public PaintingTask(PaintingActivity activity, int operation, boolean displayColors, boolean needColorClick) {
            activityRef = new WeakReference<>(activity);
            this.operation = operation;
            this.displayColors = displayColors;
            this.needColorClick = needColorClick;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The processor may already have been released and nulled by onPause, so it is checked
            // again here.
            if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
                PaintingActivity activity = activityRef.get();
                try {
                    switch (operation) {
                        case 0:
                            if (activity != null) {
                                // For undo and redo, hasChanges is written from the worker thread.
                                activity.hasChanges = true;
                            }
                            ColorcatchApplication.getInstance().paintingProcessor.undo();
                            break;
                        case 1:
                            if (activity != null) {
                                activity.hasChanges = true;
                            }
                            ColorcatchApplication.getInstance().paintingProcessor.redo();
                            break;
                        case 2:
                            ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                            ColorcatchApplication.getInstance().paintingProcessor.refreshAll();
                            break;
                        case 3:
                            ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                            ColorcatchApplication.getInstance().paintingProcessor.refreshAll();
                            break;
                        case 4:
                            ColorcatchApplication.getInstance().paintingProcessor.applyBrushPath();
                            break;
                    }
                } catch (Exception e) {
                    Logger.log(6, "PaintingTask", "Error during PaintingTask action " + operation, e, true);
                }
            }
            return null;
        }

        /**
         * Main-thread UI update after the operation. Only operation 4 marks changes here, because
         * undo and redo already set the flag in doInBackground.
         */
        public final void finishTask(PaintingActivity activity) {
            activity.dismissProgressHud();

            if (operation == 4) {
                activity.hasChanges = true;
                activity.paintingView.requestLayout();
            }
            activity.refreshActionView(false);

            if (displayColors) {
                activity.refreshColorsGridView();
            }

            if (needColorClick && !activity.showHelper) {
                activity.performDelayedColorClick();
            }
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;

            if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
                ColorcatchApplication.getInstance().paintingProcessor.saveState();
                final PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    try {
                        // If finishTask throws, it is run again by posting it through
                        // runOnUiThread.
                        finishTask(activity);
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishTask(activity);
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            final PaintingActivity activity = activityRef.get();
            if (activity != null) {
                running = true;
                try {
                    activity.showProgressHud();
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showProgressHud();
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies a seekbar value to the selected mask color and repaints. Lightness mode stores
     * progress directly as the bleach. Texture mode stores (progress + 1) / 10, so 0 gives 0.1, 9
     * gives 1.0 and 19 gives 2.0. The texture bar opens with the inverse, scale × 10 − 1.
     */
    public static class ChangeSeekbarValueTask extends AsyncTask<Integer, Void, Void> {
        public boolean running;
        public final String tag;

        public WeakReference<PaintingActivity> activityRef;

        public ChangeSeekbarValueTask(PaintingActivity activity) {
            tag = "ChangeColorLightTask";
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Integer... params) {
            Logger.log(2, "ChangeColorLightTask", "doInBackground method from ChangeColorLightTask is launch");
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            if (!isCancelled() && params != null) {
                final PaintingActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                int progress = params[0];

                Logger.log(2, "ChangeColorLightTask", "Progress Bar Position = " + progress);

                if (!activity.textureMode) {
                    app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition).setBleach((double) progress);
                    Logger.log(2, "ChangeColorLightTask", "We set bleach value to " + app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition).getBleach());

                } else {
                    Color updateColor = app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition);
                    Logger.log(2, "ChangeColorLightTask", "The progress value is : " + progress + " - actual texture scale is " + updateColor.getTextureScale());
                    app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition).setTextureScale((float) (progress + 1) / 10.0f);
                    Logger.log(5, "ChangeColorLightTask", "The new texture scale is " + updateColor.getTextureScale());
                }
                // refreshAll runs on the worker thread. The action view refresh is posted to the
                // UI thread because views may only be touched there.
                app.paintingProcessor.refreshAll();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshActionView(false);
                    }
                });
                activity.hasChanges = true;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.hasChanges = true;
                    activity.dismissProgressHud();
                    activity.paintingView.invalidate();
                }
            }
        }

        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }
    }

    /**
     * Main-thread handler that tracks whether a toolbox popup is open. Message 0 carries the new
     * popup, dismisses any earlier one and sets toolboxShown; message 1 clears it. Senders post
     * these with an animation-time delay, so toolboxShown changes only after the popup animation.
     */
    public static class ToolboxHandler extends Handler {
        public QuickActionPopup currentPopup;
        public final PaintingActivity activity;

        public ToolboxHandler(PaintingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    QuickActionPopup item = (QuickActionPopup) msg.obj;
                    Dismissable previous = currentPopup;
                    if (previous != null) {
                        previous.dismiss();
                    }
                    currentPopup = item;
                    activity.toolboxShown = true;
                    return;
                case 1:
                    activity.toolboxShown = false;
                    return;
                default:
                    return;
            }
        }
    }

    // Magic painting at a pixel position
    public static class MagicPaintingTask extends AsyncTask<PixelPoint, Void, Boolean> {
        public boolean running;
        public final String tag;
        public final WeakReference<PaintingActivity> activityRef;

        public MagicPaintingTask(PaintingActivity activity) {
            tag = "MagicPaintingTask";
            activityRef = new WeakReference<>(activity);
        }

        /**
         * beginSelect receives the row-major pixel index built in onSingleTap and returns whether
         * the sample was replicated. onPostExecute uses that result to decide whether the wheel
         * appears with its default value.
         */
        @Override
        public Boolean doInBackground(PixelPoint... params) {
            if (!isCancelled()) {
                return ColorcatchApplication.getInstance().paintingProcessor.beginSelect(params[0]);
            }
            return false;
        }

        @Override
        public void onPostExecute(final Boolean isSampleReplicated) {
            // running is reset here only for a task that finished normally; a cancelled task gets
            // onCancelled instead and resets it there.
            if (!isCancelled()) {
                running = false;
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    ColorcatchApplication.getInstance().sampleReady = true;
                    activity.dismissProgressHud();
                    if (isSampleReplicated) {
                        activity.wheelSlider.applyDefaultValue();
                        activity.wheelSlider.setVisibility(View.VISIBLE);
                    }
                    activity.refreshActionView(isSampleReplicated);
                }
            }
        }

        /**
         * Sets the processor's stopped flag. If the selection had not finished (sampleReady is
         * cleared in onPreExecute), it also appends an ActionRecord(0) to the photo annotations
         * and advances the processor action counter by one.
         */
        @Override
        public void onCancelled() {
            running = false;
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            if (app.paintingProcessor != null) {
                app.paintingProcessor.stopped = true;
            }
            if (!app.sampleReady) {
                ActionRecord resetAction = new ActionRecord(0);
                if (app.currentPhoto != null) {
                    if (app.currentPhoto.annotations != null) {
                        app.currentPhoto.annotations.add(resetAction);
                    }
                }
                if (app.paintingProcessor != null) {
                    app.paintingProcessor.actionCounter += 1;
                }
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();

                activity.wheelSlider.setVisibility(View.INVISIBLE);
                ColorcatchApplication.getInstance().sampleReady = false;
            }
        }
    }

    /**
     * Dismisses the first-run help overlay on finger up or cancel. It hides the overlay, drops its
     * background, records helperPainting so the overlay is not shown again, sleeps 150 ms on the
     * UI thread, re-enables root clicks and schedules the toolbox of slot 1. ACTION_DOWN returns
     * false; every other action is consumed.
     */
    @SuppressLint("NewApi")
    public static class HelperTouchListener implements View.OnTouchListener {

        public PaintingActivity activity;
        public ConstraintLayout rootLayout;

        public HelperTouchListener(PaintingActivity currentActivity, ConstraintLayout rootLayout) {
            activity = currentActivity;
            this.rootLayout = rootLayout;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setVisibility(View.GONE);

                    ColorScale.setBackground(view, null);

                    activity.showHelper = false;

                    PrefsUtils.putBoolean("helperPainting", true);

                    try {
                        Thread.sleep(150);
                    }
                    catch (Exception e) {
                        Logger.log(6, "OnHelperTouchListener", "Exception during thred sleep onHelperTouchListener");
                    }

                    rootLayout.setClickable(true);
                    // Perform color click on first color
                    ColorcatchApplication.getInstance().selectedMaskPosition = 1;
                    activity.performDelayedColorClick();

                    return true;
                default:
                    return true;
            }
        }
    }

    /**
     * Matches a measured RGB to a swatch color and paints it into the selected mask slot. With the
     * Bluetooth service in state 3, the closest RGB is searched in the slot's swatch, or the
     * default swatch. Otherwise, with USB connected, the search runs in Lab space over the shop
     * swatches. A match fills the mask sample through the harmony helper, clears the slot's empty
     * flag and runs operation 3 with a grid refresh and a delayed toolbox.
     */
    public final void applyColor(RgbColor rgbColor) {
        if (canUsePainting()) {
            hasChanges = true;
            hideAdjustmentBars();
            ColorcatchApplication app = ColorcatchApplication.getInstance();

            SwatchColor bestMatch = null;
            if (BluetoothSppService.getInstance().getState() == 3) {
                Swatch associatedSwatch = app.currentPhoto.getMaskColorSample().getSwatchAt(app.selectedMaskPosition);
                if (associatedSwatch == null) {
                    associatedSwatch = app.getDefaultSwatch();
                }
                bestMatch = associatedSwatch.findClosestRgb(rgbColor);
            } else if (app.usbConnected) {
                bestMatch = SwatchColor.findClosestInSwatches(ColorConverter.rgbToLab(rgbColor), app.shopSwatches, true, true);
            }

            if (bestMatch != null) {
                HarmonyPalettes.applyHarmonyColors(app.currentPhoto.getMaskColorSample(), bestMatch, app.selectedMaskPosition);
                app.currentPhoto.getMaskColorSample().getColorByPosition(app.selectedMaskPosition).setEmpty(false);
                refreshColorButtons();
                startPaintingTask(3, true, true);
            }
        }
    }

    /**
     * Extracts the main color clusters from the cropped device image and applies the first one.
     * The input bitmap is recycled in doInBackground even when the task is cancelled, so callers
     * must not use it afterwards.
     */
    public static class ComputeColorsTask extends AsyncTask<Bitmap, Void, Void> {
        public boolean running;
        public List<ColorCluster> clusters = new ArrayList<>();
        public WeakReference<PaintingActivity> activityRef;

        public ComputeColorsTask(PaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Bitmap... params) {
            Bitmap image = params[0];
            if (!isCancelled()) {
                this.clusters = ColorExtractor.getMainColors(image);
            }
            BitmapUtils.recycleBitmap(image);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                final PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    // onPostExecute already runs on the main thread, so runOnUiThread runs the
                    // block at once.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressHud();
                            // Apply the first color cluster
                            ColorCluster currentColorCluster = clusters.get(0);

                            RgbColor rgbColor = new RgbColor(currentColorCluster.r, currentColorCluster.g, currentColorCluster.b);
                            activity.applyColor(rgbColor);
                            activity.buttonHeld = false;
                            // Battery polling, stopped in onButtonPressed, restarts here after the
                            // color is applied.
                            ColorcatchApplication.getInstance().usbDeviceHandler.startBatteryCheck();
                        }
                    });
                }
            }
        }

        @Override
        public void onCancelled() {
            running = false;
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            running = true;
            final BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            activity.showProgressHud();
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles results from the picker (465), favorites (467) and request 1363, whose OK result
     * only marks changes. A close extra from any child saves a stored photo's mask sample, saves
     * the photo, clears history and leaves for the project screen. Otherwise saving on finish is
     * re-armed before the request is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        new StringBuilder().append("onActivityResult : canSaveAndFinishOnStop is set to = ").append(canSaveAndFinishOnStop).append(" ** Request Code is : ").
                append(requestCode).append(" ** Result Code : ").append(resultCode);
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        app.databaseReady = false;

        if (intent != null && intent.getBooleanExtra("close", false)) {
            canSaveAndFinishOnStop = false;
            if (!app.currentPhoto.isNew()) {
                app.currentPhoto.getMaskColorSample().save(app.daoSession);
            }
            app.paintingProcessor.savePhoto(app.currentPhoto);
            app.paintingProcessor.clearHistory();
            restartProjectActivity();
            return;
        }

        canSaveAndFinishOnStop = true;
        switch (requestCode) {
            case 465:
                // A result other than RESULT_OK restores the sample as it was before
                // the child opened and resets the selection to 1.
                if (resultCode == RESULT_OK) {
                    hasChanges = true;

                    // The selection is clamped, the type set and the snapshot refreshed only when
                    // copyFrom returns true.
                    if (app.currentPhoto.getColorSample().copyFrom(app.currentColorSample)) {

                        // The selection is clamped to the new color count, so a shorter sample
                        // never leaves selectedColorPosition beyond its end.
                        if (app.currentPhoto.getColorSample().getColorCount() < app.selectedColorPosition) {
                            app.selectedColorPosition = app.currentPhoto.getColorSample().getColorCount();
                        }
                        app.currentPhoto.getColorSample().setSampleType(2);

                        // Save user modifications on original color sample instance of current photo
                        tempSample.copyFrom(app.currentPhoto.getColorSample());

                        if (app.currentPhoto.getColorSample().getColorCount() < app.selectedColorPosition) {
                            app.selectedColorPosition = app.currentPhoto.getColorSample().getColorCount();
                        }
                    }
                }
                else {
                    app.currentPhoto.getColorSample().copyFrom(tempSample);
                    app.selectedColorPosition = 1;
                }

                // The working copy is dropped once copied back, so ModifyColorsClickListener
                // creates a fresh one next time.
                app.currentColorSample = null;
                if (hasTextures) {
                    PaintingProcessor.reloadTextures();
                }
                refreshActionView(false);
                performDelayedColorClick();
                refreshColorsGridView();

                break;
            case 467:

                if (resultCode == RESULT_OK && intent != null) {
                    hasChanges = true;
                    // The id returned by the favorites screen is looked up with unique(); 0 is
                    // used when the extra is missing.
                    long longExtra = intent.getLongExtra("colorSampleId", 0);
                    ColorSample newColorSample = app.daoSession
                            .getColorSampleDao().queryBuilder()
                            .where(ColorSampleDao.Properties.Id.eq(longExtra)).unique();
                    app.currentPhoto.getColorSample().copyFrom(newColorSample);
                    app.currentPhoto.getColorSample().setSampleType(2);

                    // The new sample may bring textured swatches, so textures are checked again
                    // before the reload below.
                    checkForTextures();
                }
                else {
                    app.currentPhoto.getColorSample().copyFrom(tempSample);
                    app.selectedColorPosition = 1;
                }

                PaintingProcessor.reloadTextures();
                refreshActionView(false);
                performDelayedColorClick();
                refreshColorsGridView();
                break;
            case 1363:
                if (resultCode == RESULT_OK) {
                    hasChanges = true;
                }
                break;
        }
    }

    /**
     * Handles rotation in place. A phone that started in landscape builds its UI here on the first
     * change, and stroke points are remapped to the new view. On phones canSaveAndFinishOnStop is
     * cleared on every change, so a later finish skips onPause's save until onResume or a child
     * result re-arms it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean tabletSize = getResources().getBoolean(R.bool.is_tablet);

        if (!uiInitialized) {
            initializeUI();
        }

        if (paintingView != null) {
            paintingView.updateStrokePoints();
        }

        if (!tabletSize) {
            canSaveAndFinishOnStop = false;
        }
    }

    /**
     * Builds the screen: inflates the layout and wires the toolbar, help overlay, wheel, drag
     * grid, five mask slots with their toolbox popups and both seekbars. It then starts operation
     * 2 to render the painted surface. Without a processor the activity finishes, and without a
     * photo it restarts the project screen. Both selected positions start at 1, in magic mode.
     */
    public final void initializeUI() {
        final ColorcatchApplication application = ColorcatchApplication.getInstance();

        if (application.paintingProcessor == null) {
            Logger.log(6, "PaintingActivity", "paintingProcessor is null on initializeUI restart ColorcatchActivity");
            canSaveAndFinishOnStop = true;
            // The flag is true, but onPause's save path needs a processor, so finishing here saves
            // nothing.
            finish();
            return;
        }

        setContentView(R.layout.painting);

        toolbar = findViewById(R.id.paintingMaterialAppBar);
        toolbar.setTitle(application.currentPhoto.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handle back button's click listener
                doneWithPainting(null);
            }
        });

        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        canSaveAndFinishOnStop = true;

        // Determine from preference whether the helper is shown
        showHelper = !PrefsUtils.getBoolean("helperPainting", false);

        // Determine if the current package name is monacolours identifier and adapt the background painting layout
        String packageName = application.getPackageName();
        if (packageName.contains("monacolours")) {
            findViewById(R.id.paintingLayout).setBackgroundColor(0xFF000000);
        }

        uiInitialized = true;

        tempSample = new ColorSample();

        final LinearLayout helperLinearLayout = findViewById(R.id.helperLinearLayout);

        final ConstraintLayout rootLayout = findViewById(R.id.PaintingRootView);

        if (showHelper) {
            boolean tabletSize = getResources().getBoolean(R.bool.is_tablet);
            if (tabletSize) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    helperLinearLayout.setBackgroundResource(R.drawable.help_message_painting_pad);
                }
                else {
                    helperLinearLayout.setBackgroundResource(R.drawable.help_message_painting_pad_port);
                }
            }
            else {
                helperLinearLayout.setBackgroundResource(R.drawable.help_message_painting);
            }


            helperLinearLayout.setVisibility(LinearLayout.VISIBLE);
            rootLayout.setClickable(false);
            helperLinearLayout.setOnTouchListener(new HelperTouchListener(this, rootLayout));

        } else {
            helperLinearLayout.setVisibility(LinearLayout.GONE);
            ColorSampleRenderer.recycleViews(helperLinearLayout);

            rootLayout.setClickable(true);
        }

        Photo photo = application.currentPhoto;
        if (photo == null || application.paintingProcessor == null) {
            restartProjectActivity();
            return;
        }

        initializing = true;
        if (!tempSample.copyFrom(photo.getColorSample())) {
            return;
        }

        // Set selected color sample to 1
        application.selectedColorPosition = 1;
        application.selectedMaskPosition = 1;

        paintingMode = 1;

        wheelSlider = findViewById(R.id.wheelSliderView);
        wheelSlider.setDefaultValue(55);
        wheelSlider.setMinValue(1);
        wheelSlider.setMaxValue(1000);

        wheelSlider.setOnChangeValueListener(new WheelValueListener());
        wheelSlider.setVisibility(View.GONE);
        paintingView = findViewById(R.id.paintingView);

        GridView gridView = findViewById(R.id.colorSampleGridView);

        ColorSample modifyColorSample = application.currentPhoto.getColorSample();
        // When the sample has no colors, the grid gets one default color whose swatch color id is
        // the first color of the current swatch, or of the default swatch when none is current.
        // This list belongs only to the adapter.
        List<Color> colorListForAdapter = application.currentPhoto.getColorSample().getColorCount() > 0 ? modifyColorSample.getColors() : null;

        if (colorListForAdapter == null) {
            // Photo has no color sample yet
            colorListForAdapter = new ArrayList<>();

            if (colorListForAdapter.size() == 0) {
                Color initialColor = Color.createDefault();
                // Set UUID for the entity
                initialColor.generateUuid();

                Swatch colorSwatch = application.currentSwatch;
                if (colorSwatch != null) {
                    initialColor.setSwatchColorId(colorSwatch.getFirstColor().getDatabaseId());
                } else {
                    Swatch defaultColorSwatch = application.getDefaultSwatch();
                    initialColor.setSwatchColorId(defaultColorSwatch.getFirstColor().getDatabaseId());
                }

                colorListForAdapter.add(initialColor);
            }
        }

        // The order of these views defines the slot mapping used everywhere: view i is mask
        // position i + 1, and drop target 10 maps to view 0.
        this.colorViews = new ArrayList<>();
        this.colorViews.add((ViewGroup) findViewById(R.id.color1LinearLayout));
        this.colorViews.add((ViewGroup) findViewById(R.id.color2LinearLayout));
        this.colorViews.add((ViewGroup) findViewById(R.id.color3LinearLayout));
        this.colorViews.add((ViewGroup) findViewById(R.id.color4LinearLayout));
        this.colorViews.add((ViewGroup) findViewById(R.id.color5LinearLayout));

        final Handler toolboxHandler = new ToolboxHandler(this);

        ColorGridAdapter colorGridAdapter = new ColorGridAdapter(this, colorListForAdapter, this.colorViews, paintingView);
        colorGridAdapter.setCallback(this);

        // One column per color, so the grid always shows a single row.
        gridView.setNumColumns(colorListForAdapter.size());
        gridView.setAdapter(colorGridAdapter);

        gridView.invalidate();

        if (hasTextures) {
            PaintingProcessor.reloadTextures();
        }

        final ImageButton modifyColorsButton = findViewById(R.id.modifyColorsButton);

        modifyColorsButton.setOnClickListener(new ModifyColorsClickListener(this));

        // Set up for brightness change
        SeekBarListener seekBarListener = new SeekBarListener();

        SeekBar changeColorLight = findViewById(R.id.seekBarColorLightness);
        changeColorLight.setOnSeekBarChangeListener(seekBarListener);

        SeekBar changeTextureScale = findViewById(R.id.seekBarTextureScale);
        changeTextureScale.setOnSeekBarChangeListener(seekBarListener);

        paintingView.setOnPaintingViewGestureListener(this);

        // Start background task to render painted surface bitmap
        startPaintingTask(2, false, !showHelper);

        // Each slot click either closes or opens its toolbox. The handler reads toolboxShown,
        // which ToolboxHandler updates only after the animation delay.
        for (int i = 0; i < 5; i++) {
            final int position = i + 1;

            colorViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new StringBuilder().append("onClick in maskColor click listener @ pos = ").append(position).append(" - oldSelectPos = ")
                            .append(application.selectedMaskPosition).append(" - isToolboxShown = ").append(toolboxShown);
                    if (application.currentPhoto == null) {
                        return;
                    }
                    // Closes instead of opening. Clicking the slot whose toolbox is open sends
                    // only the delayed hide message. Any click in seekbar mode also returns to
                    // magic mode, hides the bars and reopens the toolbox after a delay.
                    if ((application.selectedMaskPosition == position && toolboxShown) || paintingMode == 4) {
                        if (paintingMode == 4) {
                            paintingMode = 1;
                            findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
                            findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
                            // Mark the toolbox as hidden once the animation is over
                            Message message = Message.obtain(toolboxHandler);
                            message.what = 1;
                            toolboxHandler.sendMessageDelayed(message, (long) (ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)));

                            refreshActionView(false);
                            performDelayedColorClick();
                        } else {
                            // Mark the toolbox as hidden once the animation is over
                            Message message = Message.obtain(toolboxHandler);
                            message.what = 1;
                            toolboxHandler.sendMessageDelayed(message, (long) (ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)));
                        }
                        return;
                    }
                    // A different slot becomes the selection before the popup is built, so
                    // buildToolItems and the item listener read the new position.
                    application.selectedMaskPosition = position;
                    final QuickActionPopup toolPopup;

                    boolean showTextOnButtons = getResources().getBoolean(R.bool.show_text_in_painting_toolbox);
                    if (showTextOnButtons) {
                        // Initialize toolPopup with specific header
                        toolPopup = new QuickActionPopup(PaintingActivity.this);
                        final Color selectedColor = application.currentPhoto.getMaskColorSample().getColorByPosition(application.selectedMaskPosition);
                        if (selectedColor.getSwatchColor() != null) {
                            toolPopup.setHeaderColor(selectedColor);
                        }
                    } else {
                        // Initialize toolPopup without any header
                        toolPopup = new QuickActionPopup(PaintingActivity.this, 0);
                    }

                    // Erase and zoom are not tools of a slot, so selecting a slot returns to magic
                    // mode.
                    if (paintingMode == 2 || paintingMode == 0) {
                        paintingMode = 1;
                    }

                    // Stops when the layout views are missing.
                    if (!refreshActionView(false)) {
                        return;
                    }

                    for (ToolItem toolItem : buildToolItems()) {
                        toolPopup.addItem(toolItem);
                    }
                    toolPopup.show(view);
                    // Mark the toolbox as shown once the animation is over
                    Message message = Message.obtain(toolboxHandler);
                    message.what = 0;
                    message.obj = toolPopup;
                    toolboxHandler.sendMessageDelayed(message,
                            (long) (ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_longAnimTime)));

                    toolPopup.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                            Message message = Message.obtain(toolboxHandler);
                            message.what = 1;
                            toolboxHandler.sendMessageDelayed(message, (long) (ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)));

                            int colorPos = ColorcatchApplication.getInstance().selectedMaskPosition;
                            Color clickedColor = ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample().getColorByPosition(colorPos);
                            SwatchColor btmSwatch = clickedColor.getSwatchColor();
                            // actionId values match the ToolItem ids set in buildToolItems: 0
                            // line, 1 magic, 2 note dialog, 3 lightness bar, 4 texture bar, 5
                            // reset, 6 polygon more, 7 polygon less. Tools that paint are ignored
                            // for a slot without a swatch.
                            switch (actionId) {
                                case 0:
                                    if (btmSwatch != null) {
                                        paintingMode = 3;
                                        refreshActionView(false);
                                    }
                                    break;
                                case 1:
                                    if (btmSwatch != null) {
                                        paintingMode = 1;
                                        refreshActionView(false);
                                    }
                                    break;
                                case 2:
                                    canSaveAndFinishOnStop = false;
                                    ColorNoteDialogFragment colorNoteDialogFragment = new ColorNoteDialogFragment();
                                    colorNoteDialogFragment.show(PaintingActivity.this.getSupportFragmentManager(), "ColorNoteDialogFragment");
                                    break;
                                case 3:
                                    if (btmSwatch != null) {
                                        textureMode = false;
                                        paintingMode = 4;
                                        SeekBar changeColorLight = findViewById(R.id.seekBarColorLightness);
                                        // The lightness bar opens at the current bleach, truncated
                                        // to an int.
                                        int bleachValue = clickedColor.getBleach().intValue();

                                        changeColorLight.setProgress(bleachValue);
                                        paintingView.clearPoints();
                                        paintingView.invalidate();
                                        changeColorLight.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 4:
                                    if (btmSwatch != null) {
                                        String colorTexture = btmSwatch.getImageFileName();
                                        String textureName = clickedColor.getTextureName();
                                        // The texture bar opens only when the texture is not
                                        // locked and the color or its swatch names a texture. A
                                        // missing scale, or 1.0, is stored as 1.0, then progress =
                                        // scale × 10 − 1; for example 1.5 gives 14.
                                        if (!clickedColor.isTextureLocked() && (StringChecks.isNotEmpty(textureName) || StringChecks.isNotEmpty(colorTexture))) {
                                            textureMode = true;
                                            paintingMode = 4;
                                            SeekBar changeTextureScale = findViewById(R.id.seekBarTextureScale);

                                            if (clickedColor.getTextureScale() == null || clickedColor.getTextureScale().floatValue() == 1.0f) {
                                                clickedColor.setTextureScale(1.0f);
                                            }
                                            changeTextureScale.setProgress((int) (clickedColor.getTextureScale().floatValue() * 10.0f - 1.0f));
                                            changeTextureScale.setVisibility(View.VISIBLE);
                                            paintingView.clearPoints();
                                            paintingView.invalidate();
                                        }
                                    }
                                    break;
                                case 5:
                                    if (btmSwatch != null) {
                                        // Reset marks the slot empty, selects its mask group in
                                        // the processor and reloads colors so the group is
                                        // repainted without it. It then closes the toolbox, runs
                                        // operation 2 and reopens the toolbox.
                                        hasChanges = true;
                                        ColorcatchApplication app = ColorcatchApplication.getInstance();
                                        clickedColor.setEmpty(true);
                                        paintingView.clearPoints();
                                        // Erase previous painting
                                        app.paintingProcessor.selectColorGroup(colorPos);
                                        app.paintingProcessor.loadColors();
                                        paintingView.invalidate();
                                        clickSelectedColor();
                                        startPaintingTask(2, false, true);
                                    }
                                    break;

                                case 6:
                                    if (btmSwatch != null) {
                                        paintingMode = 5;
                                        refreshActionView(false);
                                    }
                                    break;
                                case 7:
                                    if (btmSwatch != null) {
                                        paintingMode = 6;
                                        refreshActionView(false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    toolPopup.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
                        @Override
                        public void onDismiss(View dismissedView) {
                            Message message = Message.obtain(toolboxHandler);
                            message.what = 1;
                            toolboxHandler.sendMessageDelayed(message, (long) (ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)));

                            ColorSampleRenderer.recycleViews(dismissedView);
                        }
                    });
                }
            });
        }
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // Pan step in screen pixels per move event, derived from the view scale at setup: 8 /
            // scale on tablets and 15 / scale on phones, for example 7.5 at scale 2 on a phone.
            panStep = 8.0F / this.paintingView.scale;
        } else {
            panStep = 15.0F / this.paintingView.scale;
        }

        initializing = false;

        // check if the color samples of photo have some transient changes to persist
        if (application.currentPhoto.getMaskColorSample().isModified() || application.currentPhoto.getColorSample().isModified()) {
            hasChanges = true;
        }
    }

    // Opens the toolbox of the selected color once the UI has settled
    public final void performDelayedColorClick() {
        // selectedMaskPosition is 1-based, hence the − 1 index. A count outside 1 to 5 would make get
        // throw.
        if (colorViews != null && !colorViews.isEmpty() && colorViews.get(ColorcatchApplication.getInstance().selectedMaskPosition - 1) != null) {
            // The index is captured now and checked again after the 1000 ms delay. If the
            // selection changed or a toolbox opened in the meantime, the click is skipped. The
            // click runs the slot's listener, which opens its toolbox.
            final int index = ColorcatchApplication.getInstance().selectedMaskPosition - 1;
            if (!toolboxShown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!toolboxShown
                                && colorViews != null
                                && !colorViews.isEmpty()
                                && index == ColorcatchApplication.getInstance().selectedMaskPosition - 1) {
                            colorViews.get(index).performClick();
                        }
                    }
                }, 1000L);
            }
        }
    }

    public final void clickSelectedColor() {
        // Closes the open toolbox by clicking the selected slot again, which the slot listener
        // treats as a close. Nothing happens when no toolbox is shown.
        if (colorViews != null && !colorViews.isEmpty() && colorViews.get(ColorcatchApplication.getInstance().selectedMaskPosition - 1) != null && toolboxShown) {
            String.format("Perform click on color %s - itToolboxShown = %s", ColorcatchApplication.getInstance().selectedMaskPosition, toolboxShown);
            String.format("Perform click on color %s - isToolboxShown is true", ColorcatchApplication.getInstance().selectedMaskPosition);

            // We click on selected item to reproduce behavior of click from buttons
            colorViews.get(ColorcatchApplication.getInstance().selectedMaskPosition - 1).performClick();
            refreshColorButtons();
        }
    }

    /**
     * Builds the popup items in display order: line, polygon more, polygon less, magic, note,
     * shading, texture (only with hasTextures) and reset. For a slot without a swatch every item
     * except the note is disabled. Otherwise the current mode's item is marked selected, with
     * magic standing for any mode other than line or polygon. Texture is disabled when neither the
     * color nor its swatch has one.
     */
    public final List<ToolItem> buildToolItems() {
        List<ToolItem> items = new ArrayList<>();
        Drawable noteDrawable = ColorScale.getDrawable(R.drawable.ic_color_note);
        StateListDrawable lineDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_line);
        StateListDrawable polygonMoreDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_polygon_more);
        StateListDrawable polygonLessDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_polygon_less);
        StateListDrawable magicDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_magic_tool);
        StateListDrawable shadingDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_color_lightning);
        StateListDrawable textureDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_texture_resizing);
        StateListDrawable resetDrawable = (StateListDrawable) ColorScale.getDrawable(R.drawable.ic_color_delete);
        ToolItem lineItem = new ToolItem(0, getString(R.string.painting_tool_draw_line), lineDrawable);
        ToolItem polygonMoreItem = new ToolItem(6, getString(R.string.painting_tool_polygon_more), polygonMoreDrawable);
        ToolItem polygonLessItem = new ToolItem(7, getString(R.string.painting_tool_polygon_less), polygonLessDrawable);
        ToolItem magicItem = new ToolItem(1, getString(R.string.painting_tool_magic), magicDrawable);
        ToolItem noteItem = new ToolItem(2, getString(R.string.painting_tool_note), noteDrawable);
        ToolItem shadingItem = new ToolItem(3, getString(R.string.painting_tool_shading), shadingDrawable);
        ToolItem textureItem;
        if (hasTextures) {
            textureItem = new ToolItem(4, getString(R.string.painting_tool_texture_ratio), textureDrawable);
        } else {
            textureItem = null;
        }
        ToolItem resetItem = new ToolItem(5, getString(R.string.painting_tool_reset), resetDrawable);
        Color color = ColorcatchApplication.getInstance().currentPhoto.getMaskColorSample().getColorByPosition(ColorcatchApplication.getInstance().selectedMaskPosition);
        if (color != null) {
            SwatchColor swatchColor = color.getSwatchColor();
            if (swatchColor == null) {
                lineItem.setEnabled(false);
                polygonMoreItem.setEnabled(false);
                polygonLessItem.setEnabled(false);
                magicItem.setEnabled(false);
                shadingItem.setEnabled(false);
                if (textureItem != null) {
                    textureItem.setEnabled(false);
                }
                resetItem.setEnabled(false);
            } else {
                if (paintingMode == 3) {
                    lineItem.setSelected(true);
                } else if (paintingMode == 5) {
                    polygonMoreItem.setSelected(true);
                } else if (paintingMode == 6) {
                    polygonLessItem.setSelected(true);
                } else {
                    magicItem.setSelected(true);
                }
                if (textureItem != null && color.resolveTexture() == null && StringChecks.isEmpty(swatchColor.getImageFileName())) {
                    textureItem.setEnabled(false);
                }
            }
        }
        items.add(lineItem);
        items.add(polygonMoreItem);
        items.add(polygonLessItem);
        items.add(magicItem);
        items.add(noteItem);
        items.add(shadingItem);
        if (hasTextures) {
            items.add(textureItem);
        }
        items.add(resetItem);
        return items;
    }

    public final Bitmap captureView(View view) {
        // Allocates a new ARGB bitmap at the view's current size on every call. A view not yet
        // laid out has width 0, and createBitmap throws for a zero size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            // The background is painted first, or a dark gray fill when the view has none, so
            // transparent parts of the view do not stay transparent in the snapshot.
            background.draw(canvas);
        } else {
            canvas.drawColor(ColorScale.getColor(android.R.color.darker_gray));
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Syncs the buttons and processor flags with paintingMode. It returns false when the grid or
     * any button is missing, letting callers back out. subtractMode is reset, then set again for
     * erase and polygon less. Undo and redo follow the processor history, and the seekbar matching
     * textureMode appears only in mode 4. The wheel shows only when showWheel is true. Slot
     * buttons are refreshed except during initializeUI.
     */
    public final boolean refreshActionView(boolean showWheel) {
        GridView gridView = findViewById(R.id.colorSampleGridView);
        ImageButton eraseButton = findViewById(R.id.eraseButton);
        ImageButton redoButton = findViewById(R.id.redoButton);
        ImageButton undoButton = findViewById(R.id.undoButton);
        ImageButton zoomButton = findViewById(R.id.zoomButton);
        if (gridView != null && gridView.getAdapter() != null && eraseButton != null && redoButton != null && undoButton != null
                && zoomButton != null) {
            ColorGridAdapter adapter = (ColorGridAdapter) gridView.getAdapter();
            adapter.disableDrag();
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            PaintingProcessor processor = app.paintingProcessor;
            processor.subtractMode = false;
            int mode = paintingMode;
            // Mode 2 lights the zoom icon. Mode 0, and any value outside 1 to 6, lights the eraser
            // and sets subtractMode.
            if (mode != 1 && mode != 3 && mode != 4 && mode != 5 && mode != 6) {
                if (mode == 2) {
                    zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_on);
                    eraseButton.setImageResource(R.drawable.ic_erasor_off);
                } else {
                    processor.subtractMode = true;
                    eraseButton.setImageResource(R.drawable.ic_erasor_on);
                    zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_off);
                }
            } else {
                zoomButton.setImageResource(R.drawable.ic_zoom_and_pan_off);
                eraseButton.setImageResource(R.drawable.ic_erasor_off);
                if (paintingMode == 6) {
                    ColorcatchApplication.getInstance().paintingProcessor.subtractMode = true;
                }
            }
            // In mode 4 the long-press setting is left unchanged; stroke points are cleared in
            // every mode except line and polygon.
            if (paintingMode != 3 && paintingMode != 2 && paintingMode != 0 && paintingMode != 5 && paintingMode != 6) {
                if (paintingMode == 1) {
                    paintingView.setLongPressEnable(true);
                }
            } else {
                paintingView.setLongPressEnable(false);
            }
            if (paintingMode != 3 && paintingMode != 5 && paintingMode != 6) {
                paintingView.clearPoints();
            }
            redoButton.setEnabled(app.paintingProcessor.canRedo());
            undoButton.setEnabled(app.paintingProcessor.canUndo());
            if (paintingMode == 4) {
                if (textureMode) {
                    findViewById(R.id.seekBarTextureScale).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.seekBarColorLightness).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
                findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
            }
            wheelSlider.setVisibility(showWheel ? View.VISIBLE : View.INVISIBLE);
            paintingView.invalidate();
            if (!initializing) {
                refreshColorButtons();
                adapter.disableDrag();
            }
            adapter.enableDrag(this);
            return true;
        }
        return false;
    }

    /**
     * Starts ProjectActivity and finishes this one. Because isFinishing becomes true, onPause runs
     * its save path if canSaveAndFinishOnStop is still set.
     */
    public final void restartProjectActivity() {
        Logger.log(2, "PaintingActivity", "We restart ProjectActivity");
        Intent intent = new Intent(ColorcatchApplication.getAppContext(), ProjectActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Serves both the export dialog and the long-press dialog by comparing the chosen label with
     * each action's string: rename, save image, save palette, save in my colors, email and share.
     */
    public class PaintingOptionsListener implements DialogInterface.OnClickListener {

        public final CharSequence[] options;

        public PaintingOptionsListener(CharSequence[] options) {
            this.options = options;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            final ColorcatchApplication app = ColorcatchApplication.getInstance();
            Resources resources = getResources();
            // Rename: the field starts with the current name, and Save persists the new name only
            // for a stored photo, together with a new modification date. The window flags are
            // cleared so the dialog can take focus and input, and the focus listener forces the
            // keyboard open.
            if (this.options[which].equals(getString(R.string.painting_rename))) {
                final View dialogView;
                AlertDialog.Builder dialogBuilder;
                AlertDialog alertDialog;
                dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PaintingActivity.this,
                        androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog));

                LayoutInflater inflater = LayoutInflater.from(ColorcatchApplication.getAppContext());
                dialogView = inflater.inflate(R.layout.alert_rename, null);

                EditText editText = dialogView.findViewById(R.id.editPhotoName);
                editText.append(app.currentPhoto.getName());

                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton(ColorcatchApplication.getAppContext()
                                .getString(R.string.global_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                EditText editText = dialogView.findViewById(R.id.editPhotoName);
                                app.currentPhoto.setName(editText.getText().toString());
                                if (!app.currentPhoto.isNew()) {
                                    app.currentPhoto.setModificationDate(new Date());
                                    app.currentPhoto.persist();
                                }
                            }
                        });

                dialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                alertDialog = dialogBuilder.show();

                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                EditText editTextView = dialogView.findViewById(R.id.editPhotoName);
                editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            InputMethodManager inputMethodManager = (InputMethodManager) ColorcatchApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputMethodManager != null) {
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            }
                        }
                    }
                });
            }

            if (this.options[which].equals(getString(R.string.painting_save_image))) {
                ((Buffer) app.paintingProcessor.displayPixels).rewind();
                Bitmap finalImageBitmap = Bitmap.createBitmap(app.paintingProcessor.imageWidth,
                        app.paintingProcessor.imageHeight, app.currentPhoto.bitmap.getConfig());
                finalImageBitmap.copyPixelsFromBuffer(app.paintingProcessor.displayPixels);

                // Add watermark
                boolean showWaterMark = resources.getBoolean(R.bool.show_watermark);
                if (showWaterMark) {
                    // The watermark is decoded scaled from the default 160 dpi to the screen
                    // density, drawn with the configured padding and then recycled.
                    BitmapFactory.Options options = BitmapUtils.createDecodeOptions();
                    options.inScaled = true;
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    options.inTargetDensity = resources.getDisplayMetrics().densityDpi;

                    Bitmap watermarkBmp = BitmapFactory
                            .decodeResource(resources, R.drawable.logo_watermark,
                                    options);

                    int paddingInPixel = (int) resources.getDimension(R.dimen.watermark_padding_in_image);

                    finalImageBitmap = BitmapUtils.addWatermark(paddingInPixel,
                            finalImageBitmap, watermarkBmp);
                    BitmapUtils.recycleBitmap(watermarkBmp);
                }

                ContentResolver cr = ColorcatchApplication.getAppContext().getContentResolver();
                // Inserted as a PNG named with the current epoch milliseconds; the composed bitmap
                // is recycled afterwards.
                ImageSaver.insertImage(cr, finalImageBitmap, "Photo_" + (new Date()).getTime() + ".png",
                        String.format(Locale.US, "Photo generated with %s Android app", getString(R.string.app_name)));
                BitmapUtils.recycleBitmap(finalImageBitmap);

                showToastResource(R.string.global_successfully_done);
            }
            // Copies the mask sample as a non-editable type 1 sample linked to the current project
            // by source id, and updates the project's modification date. An empty copy saves
            // nothing.
            if (this.options[which].equals(getString(R.string.painting_save_color_palette))) {
                Date now = new Date();

                ColorSample newSample = new ColorSample();
                newSample.setCreationDate(now);
                newSample.copyFrom(app.currentPhoto.getMaskColorSample());
                newSample.setEditable(false);
                List<Color> colors = newSample.getColors();
                if (colors != null && !colors.isEmpty()) {
                    newSample.setSampleType(1);
                    newSample.setSourceId(app.currentProject.getProjectId());
                    newSample.save(app.daoSession);
                    app.currentProject.refresh();
                    app.currentProject.setModificationDate(now);
                    app.currentProject.update();

                    showToastResource(R.string.global_successfully_done);
                }
            }

            // Copies the mask sample as a type 0 sample, saves and refreshes it, and then reloads
            // the application's color list.
            if (this.options[which].equals(getString(R.string.painting_save_in_my_colors))) {
                ColorSample newSample = new ColorSample();
                newSample.setCreationDate(new Date());
                newSample.copyFrom(app.currentPhoto.getMaskColorSample());
                newSample.setEditable(false);
                List<Color> colors = newSample.getColors();
                if (colors != null && !colors.isEmpty()) {
                    newSample.setSampleType(0);
                    newSample.save(app.daoSession);
                    newSample.refresh();
                    app.loadMyColors(PaintingActivity.this);

                    showToastResource(R.string.global_successfully_done);
                }
            }

            if (this.options[which].equals(getString(R.string.global_send_by_email))) {
                sendEmailTask = new SendEmailTask(PaintingActivity.this);
                sendEmailTask.execute();
            }

            // Runs only with a network connection. It builds a share intent with a bitmap of the
            // screen, skips the save on finish and sets databaseReady. It then opens a chooser
            // when several apps can handle the intent, or the single app directly.
            if (this.options[which].equals(getString(R.string.facebook_share_project_with_twitter))
                    && ServiceAvailabilityChecker.isNetworkConnected()) {

                canSaveAndFinishOnStop = false;
                app.databaseReady = true;
                Intent twitterShareIntent = ShareIntents.createShareIntent(app.currentPhoto.getMaskColorSample(), "twi", BitmapUtils.createShareBitmap(PaintingActivity.this));

                PackageManager packageManager = getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(twitterShareIntent, 0);
                boolean isIntentSafe = activities.size() > 0;

                if (isIntentSafe) {
                    // Start an activity if it's safe
                    if (activities.size() > 1) {
                        startActivity(Intent.createChooser(twitterShareIntent, ColorcatchApplication.getAppContext().getString(R.string.facebook_share)));
                    } else {
                        startActivity(twitterShareIntent);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the other controls while keeping the wheel in its current visibility.
     */
    public final void refreshWheelState() {
        refreshActionView(wheelSlider.isShown());
    }

    /**
     * Used only for log text; mode 4 falls through to the default string.
     */
    public final String getPaintingModeName(int mode) {
        switch (mode) {
            case 0:
                return "Erase Mode";
            case 1:
                return "Paint Mode";
            case 2:
                return "Zoom Mode";
            case 3:
                return "Draw Line Mode";
            case 5:
                return "Polygon more Mode";
            case 6:
                return "Polygon less Mode";
            default:
                return "Unknown painting mode " + mode;
        }
    }

    /**
     * Passes the wheel value to processor.setLevel off the main thread, then dismisses the HUD and
     * redraws the painting view.
     */
    public static class MagicPaintingWheelTask extends AsyncTask<Integer, Void, Void> {
        public boolean running;
        public WeakReference<PaintingActivity> activityRef;

        public MagicPaintingWheelTask(PaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Integer... params) {
            if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
                ColorcatchApplication.getInstance().paintingProcessor.setLevel(params[0]);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    activity.paintingView.invalidate();
                }
            }
        }

        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            running = true;
            super.onPreExecute();
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }
    }

    public class WheelValueListener implements WheelSliderView.OnChangeValueListener {
        public WheelValueListener() {
        }

        @Override
        public void onTouchDown(int value) {
        }

        @Override
        public void onValueChanged(int value) {
        }

        /**
         * Only touch-up starts work, so there is one task per wheel gesture. The value is dropped
         * while another tracked task runs.
         */
        @Override
        public void onTouchUp(int value) {
            if (canUsePainting()) {
                Integer wheelValue = null;
                try {
                    wheelValue = value;
                } catch (NumberFormatException e) {
                }
                if (wheelValue != null) {
                    magicWheelTask = new MagicPaintingWheelTask(PaintingActivity.this);
                    magicWheelTask.execute(new Integer[]{wheelValue});
                }
            }
        }
    }

    /**
     * Reads hasTextures from resources, leaves at once when there is no current photo, and runs
     * checkForTextures before any UI exists. The UI is built now on tablets and in portrait; a
     * phone starting in landscape waits for onConfigurationChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        hasTextures = getResources().getBoolean(R.bool.has_textures);
        if (app.currentPhoto == null) {
            Logger.log(6, "PaintingActivity", "working photo is null restartProjectActivity");
            restartProjectActivity();
            finish();
            return;
        }
        checkForTextures();

        uiInitialized = false;

        boolean tabletSize = getResources().getBoolean(R.bool.is_tablet);

        // On phones in landscape the UI is initialized on the next configuration change
        if (tabletSize || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            initializeUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        dismissProgressHud();
    }

    /**
     * True only when none of the six tracked tasks has its running flag set; the email task is not
     * among them.
     */
    public final boolean canUsePainting() {
        return !((magicPaintingTask != null && magicPaintingTask.running) || ((paintingTask != null && paintingTask.running)
                || ((savePhotoTask != null && savePhotoTask.running) || ((seekbarTask != null && seekbarTask.running)
                || ((magicWheelTask != null && magicWheelTask.running) || (computeColorsTask != null && computeColorsTask.running))))));
    }

    /**
     * Rebinds the grid to the photo's current sample colors, resetting the adapter and the column
     * count so the row follows the color count. Drag is off during the rebind.
     */
    public final void refreshColorsGridView() {
        Logger.log(2, "PaintingActivity", "refreshColorsGridViewLayout");
        GridView gridView = findViewById(R.id.colorSampleGridView);
        if (gridView != null && gridView.getAdapter() != null) {
            ColorGridAdapter colorGridAdapter = (ColorGridAdapter) gridView.getAdapter();
            colorGridAdapter.disableDrag();

            List<Color> sampleColors = ColorcatchApplication.getInstance().currentPhoto.getColorSample().getColors();

            colorGridAdapter.setColors(sampleColors);

            gridView.setAdapter(colorGridAdapter);
            gridView.setNumColumns(sampleColors.size());

            gridView.invalidate();

            colorGridAdapter.enableDrag(this);
        }
    }

    /**
     * In the background, saves processor state and builds an email intent from the mask sample,
     * then starts the intent on the main thread. onPreExecute clears canSaveAndFinishOnStop and
     * sets databaseReady before the activity leaves. If building the intent throws, the error is
     * logged and nothing starts.
     */
    public static class SendEmailTask extends AsyncTask<Void, Void, Intent> {
        public boolean running;
        public WeakReference<PaintingActivity> activityRef;

        public SendEmailTask(PaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Intent doInBackground(Void... params) {
            ColorcatchApplication app = ColorcatchApplication.getInstance();
            if (!isCancelled() && app.paintingProcessor != null) {
                app.paintingProcessor.saveState();
                try {
                    return ShareIntents.createEmailIntent(app.currentPhoto.getMaskColorSample());
                } catch (Exception e) {
                    Logger.log(6, "PaintingActivity", "Unable to create email intent chooser", e, true);
                    return null;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Intent emailIntent) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    if (emailIntent != null) {
                        activity.startActivity(emailIntent);
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            running = false;
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
                activity.canSaveAndFinishOnStop = false;
                ColorcatchApplication.getInstance().databaseReady = true;
            }
        }
    }
}
