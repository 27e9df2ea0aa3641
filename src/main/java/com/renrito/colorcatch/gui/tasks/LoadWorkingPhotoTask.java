/*
 * Loads the current photo's image and mask PNGs from the app files directory into mutable bitmaps
 * on the application's current photo, then makes sure the photo has both a main and a mask colour
 * sample. currentPhoto must already be set, for example by CreatePhotoForPaintingTask or
 * ImportLocalGalleryPhotoTask. It returns false when the file name is empty, the image cannot be
 * decoded, or no mask can be made, and onPostExecute passes that result to onSampleStateChanged
 * after dismissing the HUD.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.File;
import java.util.Date;

import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.Logger;
import unnamed.StringChecks;

public class LoadWorkingPhotoTask extends AsyncTask<Void, Void, Boolean> {
	private static final String tag = "LoadWorkingPhoto";

	/**
	 * A strong reference, unlike the other tasks, so the activity stays in memory until the task
	 * ends; it is used without a null check.
	 */
	public final BaseActivity activity;

	public LoadWorkingPhotoTask(BaseActivity imagePickMethod) {
		activity = imagePickMethod;
	}

	@Override public void onPreExecute() {
		Logger.log(Log.VERBOSE, tag, "**** Starting load of working photo task *******");
		activity.showProgressHud();
	}

	@Override public Boolean doInBackground(Void... params) {
		ColorcatchApplication application = ColorcatchApplication.getInstance();
		File appPath = ColorcatchApplication.getAppContext().getFilesDir();
		// Base name for both "<name>.png" and "<name>_mask.png".
		String imgPath = application.currentPhoto.getImageFileName();

		Bitmap tmpBmp;

		Logger.log(Log.VERBOSE, tag, "We get the original bitmap");
		if (StringChecks.isNotEmpty(imgPath)) {
			tmpBmp = BitmapUtils
							.getBitmapFromFile(new File(appPath, imgPath + ".png"),
											ColorcatchApplication.getInstance().getColumnCount(null));

			if (tmpBmp != null) {
				// Always overwrite the stored image with the loaded one
				FileUtils.saveBitmap(tmpBmp, imgPath + ".png", false);
				// A mutable copy gives the photo an editable bitmap independent of tmpBmp, which
				// is then recycled.
				application.currentPhoto.bitmap = tmpBmp.copy(tmpBmp.getConfig(), true);
				BitmapUtils.recycleBitmap(tmpBmp);
			} else {
				Logger.log(Log.WARN, tag, "tmpBmp is null in ProjectActivity, we close activity", true);
				return false;
			}
		} else {
			Logger.log(Log.WARN, tag, "imgPath is null in ProjectActivity, we close activity", true);
			return false;
		}

		Logger.log(Log.VERBOSE, tag, "We get the original mask");
		// Decoded with the same column-count argument as the image; null when no mask could be
		// decoded.
		tmpBmp = BitmapUtils
						.getBitmapFromFile(new File(appPath, imgPath + "_mask.png"),
										ColorcatchApplication.getInstance().getColumnCount(null));

		// Very important we overwrite the image ALWAYS
		FileUtils.saveBitmap(tmpBmp, imgPath + "_mask.png", false);

		// With neither a mask nor an image there is no size to build an empty mask from.
		if ((tmpBmp == null) && (application.currentPhoto.bitmap == null)) {
			Logger.log(Log.ERROR, tag, "Unable to generate empty mask, tempMask && workingPhoto.image are null");
			return false;
		}
		if (tmpBmp == null) {
			// No stored mask: make an empty one matching the image size
			tmpBmp = BitmapUtils.createWhiteBitmap(application.currentPhoto.bitmap.getWidth(), application.currentPhoto.bitmap.getHeight());
		}

		// Catches createWhiteBitmap returning null.
		if (tmpBmp == null) {
			Logger.log(Log.ERROR, tag, "tempMask always null can't continue");
			return false;
		}

		// Same copy-then-recycle step as for the image, leaving an editable mask.
		application.currentPhoto.maskBitmap = tmpBmp.copy(tmpBmp.getConfig(), true);
		BitmapUtils.recycleBitmap(tmpBmp);

		if (application.currentPhoto.getColorSample() != null) {
			Logger.log(Log.VERBOSE, tag, "Number of color for ColorSample = " + application.currentPhoto.getColorSample().getColorCount());
		} else {
			Logger.log(Log.INFO, tag, "**** temp ColorSample is null ****");
		}

		if (application.currentPhoto.getMaskColorSample() != null) {
			Logger.log(Log.VERBOSE, tag, "Number of color for MaskColorSample = " + application.currentPhoto.getMaskColorSample().getColorCount());
			// An empty mask sample is replaced by a duplicate of the main sample.
			if (application.currentPhoto.getMaskColorSample().getColorCount() == 0) {
				application.currentPhoto.setMaskColorSample(ColorSample.duplicate(application.currentPhoto.getColorSample()));
			}
		} else {
			Logger.log(Log.VERBOSE, tag, "**** Mask color sample id is null ****");
			// With no main sample, one is built from the project's first colour sample, else the
			// first entry of myColors, else a default swatch colour.
			if (application.currentPhoto.getColorSample() == null) {
				Logger.log(Log.VERBOSE, tag, "ColorSample is null we load a new one");
				ColorSample newColorSample = null;

				// First chance in case of defaults the project color sample
				application.currentPhoto.setColorSample(null);
				// Clears both the sample reference and the photo's sample list before rebuilding.
				application.currentPhoto.clearColorSamples();
				if (application.currentProject.getColorSamples().size() > 0) {
					Logger.log(Log.VERBOSE, tag, "colorcatchApp.workingProject.getColorSamples()");
					if (application.currentProject.getColorSamples().get(0) != null) {
						newColorSample = new ColorSample();
						newColorSample.copyFrom((ColorSample) application.currentProject.getColorSamples().get(0));
					}
				}

				// 2 Chance in case of defaults the first mycolors color sample
				if (newColorSample == null) {
					if (application.myColors.size() > 0) {
						Logger.log(Log.VERBOSE, tag, "colorcatchApp.myColors.get(0)");
						if (application.myColors.get(0) != null) {
							newColorSample = new ColorSample();
							newColorSample.copyFrom(application.myColors.get(0));
						}
					}
				}

				// 3 Chance in case of defaults the first color of the default swatch
				if ((newColorSample == null) || (newColorSample.getColors() == null) || (newColorSample.getColors().size() == 0)) {
					// Also reached when a copied sample has no colours; then the copy is kept and
					// only the default colour is added.
					if (newColorSample == null) {
						Logger.log(Log.VERBOSE, tag, "Create newColorSample");
						newColorSample = new ColorSample();
						newColorSample.setCreationDate(new Date());
						newColorSample.setHarmony(HarmonyPalettes.defaultCustomName());
					}

					//choose first value of the default swatch
					SwatchColor defaultColor2 = (SwatchColor) ((SwatchPage) application.getDefaultSwatch().getPages().get(0)).getSwatchColors().get(0);
					// A nonzero resource id switches from the first colour of the default swatch's
					// first page to SwatchColor.getDefaultPhotoColor().
					if (application.getResources().getIdentifier("default_photo_color", "color", application.getPackageName()) != 0) {
						defaultColor2 = SwatchColor.getDefaultPhotoColor();
					}

					newColorSample.setColorsSummary(defaultColor2.getDisplayName());

					// The default swatch colour goes into position 1 of the sample.
					Color tempColor3 = Color.createDefault();
					tempColor3.setSwatchColor(defaultColor2);
					newColorSample.setColorAt(tempColor3, 1);
				}

				// Sample type 2, the same value CreatePhotoForPaintingTask sets on its samples.
				newColorSample.setSampleType(2);
				// The harmony name follows the colour count; a single-colour sample gets
				// customHarmonyName(1).
				HarmonyPalettes.applyHarmonyName(newColorSample, HarmonyPalettes.customHarmonyName(newColorSample.getColorCount()), false);

				application.currentPhoto.setColorSample(newColorSample);
			}
			// Whenever the mask sample was null, it becomes a duplicate of the main sample,
			// whether that sample existed or was just built.
			ColorSample tempColorSample = ColorSample.duplicate(application.currentPhoto.getColorSample());
			application.currentPhoto.setMaskColorSample(tempColorSample);
		}
		return true;
	}

	@Override public void onPostExecute(Boolean result) {
		Logger.log(Log.VERBOSE, tag, "**** End loading working photo task *******");
		activity.dismissProgressHud();
		activity.onSampleStateChanged(result);
	}

}
