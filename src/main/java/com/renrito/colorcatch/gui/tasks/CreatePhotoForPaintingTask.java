/*
 * Builds a new Photo on a background thread from a given bitmap and installs it as the
 * application's current photo, together with a main colour sample and a mask colour sample. When a
 * Uri is given, the main sample and the mask bitmap come from that Uri. Otherwise the colours are
 * seeded from the current project's last photo, then its first colour sample, then a default
 * swatch colour, and a white mask sized to the bitmap is used. onPreExecute shows the progress
 * HUD, and onPostExecute dismisses it and calls onExportProgress(2), both only while the activity
 * is still alive and the task is not cancelled.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.HarmonyPalettes;
import unnamed.Logger;

public class CreatePhotoForPaintingTask extends AsyncTask<Bitmap, Void, Void> {
	private static final String tag = "CreatePhotoForPainting";
	public final Uri uri;
	/**
	 * Held weakly so the running task does not keep a closed activity in memory; each use checks
	 * get() for null.
	 */
	public final WeakReference<BaseActivity> activityRef;

	public CreatePhotoForPaintingTask(BaseActivity imagePickMethod, Uri uri) {
		activityRef = new WeakReference<>(imagePickMethod);
		this.uri = uri;
	}

	@Override public Void doInBackground(Bitmap[] params) {

		// Only the first bitmap passed to execute is used; an empty array throws here.
		Bitmap bitmap = params[0];

		Logger.log(Log.DEBUG, tag, "Before resize image size is :" + bitmap.getWidth() + "x" + bitmap.getHeight());

		Logger.log(Log.INFO, tag, "After resize image size is :" + bitmap.getWidth() + "x" + bitmap.getHeight());

		ColorcatchApplication application = ColorcatchApplication.getInstance();

		Photo offlinePhoto = new Photo();
		offlinePhoto.setCreationDate(new Date());

		// The built name is the base for both the saved image "<name>.png" and the mask
		// "<name>_mask.png", which LoadWorkingPhotoTask later reads back by the same base name.
		String imageUrl = Photo.buildImageUrl(offlinePhoto);
		offlinePhoto.setImageFileName(imageUrl);
		// Only a project that is not new gets the photo attached; with no project or a new one,
		// the photo stays unlinked.
		if (application.currentProject != null && !application.currentProject.isNew()) {
			offlinePhoto.setProject(application.currentProject);
		}
		application.selectedColorPosition = 1;
		FileUtils.saveBitmap(bitmap, offlinePhoto.getImageFileName() + ".png", false);

		offlinePhoto.assignDefaultName();
		offlinePhoto.annotations = new ArrayList<>();

		ColorSample offlinePhotoColorSample = new ColorSample();
		offlinePhotoColorSample.setCreationDate(new Date());
		// Stays null unless the last-photo branch builds it; null later means the mask sample
		// becomes a duplicate of the main sample.
		ColorSample offlineColorSample2 = null;
		if (uri != null) {
			offlinePhotoColorSample = ColorSample.createFromPhoto(offlinePhoto, uri);

			// The mask path is the Uri text with "_mask.png" appended.
			offlinePhoto.maskBitmap = BitmapUtils.loadAssetBitmapOriented(uri + "_mask.png", application.getColumnCount(null));
			if (offlinePhoto.maskBitmap == null) {
				// No stored mask: start with an empty one
				offlinePhoto.maskBitmap = BitmapUtils.createWhiteBitmap(bitmap.getWidth(), bitmap.getHeight());
			}
		} else {
			// Seeding order is the project's last photo, then the project's first colour sample,
			// then the default swatch.
			if (application.currentProject.getPhotos().size() > 0) {
				Photo lastPhoto = (Photo) application.currentProject.getPhotos().get(application.currentProject.getPhotos().size() - 1);
				offlinePhotoColorSample.setHarmony(lastPhoto.loadColorSample().getHarmony());
				ColorSample tmpColorSample = lastPhoto.loadColorSample();
				ColorSample tmpMask = lastPhoto.loadMaskColorSample();

				int colorCount = tmpColorSample.getColorCount();
				// Positions are 1-based: for a colorCount of 3 it copies positions 1, 2 and 3, and
				// only position 1's swatch name becomes the summary.
				for (int i = 1; i <= colorCount; i++) {
					Color tempColor = Color.copy(tmpColorSample.getColorByPosition(i));
					offlinePhotoColorSample.setColorAt(tempColor, i);
					if (i == 1) {
						SwatchColor swatchColor = tempColor.resolveSwatchColor();
						if (swatchColor != null) {
							offlinePhotoColorSample.setColorsSummary(swatchColor.getDisplayName());
						}
					}
				}

				// In this branch the mask sample always gets exactly five positions, copied from
				// the last photo's mask sample when it exists, otherwise built from its main
				// sample with Color.colorFromSample.
				offlineColorSample2 = new ColorSample();
				offlineColorSample2.setCreationDate(new Date());
				offlineColorSample2.setHarmony(HarmonyPalettes.customHarmonyName(5));
				for (int j = 1; j <= 5; j++) {
					Color tempColor2;
					if (tmpMask != null) {
						tempColor2 = Color.copy(tmpMask.getColorByPosition(j));
					} else {
						tempColor2 = Color.colorFromSample(tmpColorSample, j);
					}
					offlineColorSample2.setColorAt(tempColor2, j);
					if (j == 1) {
						SwatchColor swatchColor2 = tempColor2.resolveSwatchColor();
						if (swatchColor2 != null) {
							offlineColorSample2.setColorsSummary(swatchColor2.getDisplayName());
						}
					}
				}
			} else if (application.currentProject.getColorSamples().size() > 0) {
				ColorSample tmpCS = (ColorSample) application.currentProject.getColorSamples().get(0);
				offlinePhotoColorSample.setHarmony(tmpCS.getHarmony());
				int colorCount = tmpCS.getColorCount();
				for (int i = 1; i <= colorCount; i++) {
					// The stored colour is a copy, while the swatch name is read from the project
					// sample's own colour.
					Color tempColor = tmpCS.getColorByPosition(i);
					offlinePhotoColorSample.setColorAt(Color.copy(tempColor), i);
					if (i == 1) {
						SwatchColor swatchColor = tempColor.resolveSwatchColor();
						if (swatchColor != null) {
							offlinePhotoColorSample.setColorsSummary(swatchColor.getDisplayName());
						}
					}
				}

			} else {
				BaseActivity activity = activityRef.get();
				// getIdentifier returns 0 when the resource does not exist, so a nonzero id
				// switches from the default swatch's first colour to
				// SwatchColor.getDefaultPhotoColor(); if the activity is gone or the task is
				// cancelled, 0 stays and the swatch's first colour is used.
				int defaultColor = 0;
				if (activity != null && !isCancelled()) {
					defaultColor = activity.getResources().getIdentifier(
									"default_photo_color", "color", activity.getPackageName());
				}
				SwatchColor defaultColor2 = application.getDefaultSwatch().getFirstColor();
				if (defaultColor != 0) {
					defaultColor2 = SwatchColor.getDefaultPhotoColor();
				}
				offlinePhotoColorSample.setHarmony(HarmonyPalettes.defaultCustomName());
				offlinePhotoColorSample.setColorsSummary(defaultColor2.getDisplayName());

				Color tempColor3 = Color.fromSwatchColor(defaultColor2);
				offlinePhotoColorSample.setColorAt(tempColor3, 1);
			}

			// Without a Uri the mask is always a fresh white bitmap with the photo's width and
			// height.
			offlinePhoto.maskBitmap = BitmapUtils.createWhiteBitmap(bitmap.getWidth(), bitmap.getHeight());

			File maskFile = new File(offlinePhoto.getImageFileName() + "_mask.png");
			// An existing file with the mask's name is left as it is rather than overwritten.
			if (!maskFile.exists()) {
				FileUtils.saveBitmap(offlinePhoto.maskBitmap, maskFile.getName(), false);
			}
		}

		Logger.log(Log.INFO, tag, "paintingMask size after resize =" + offlinePhoto.maskBitmap.getWidth() + "x" + offlinePhoto.maskBitmap.getHeight());

		offlinePhotoColorSample.setSampleType(2);
		offlinePhoto.setColorSample(offlinePhotoColorSample);
		// In the Uri, project-sample and default branches, the mask sample is a duplicate of the
		// main sample.
		if (offlineColorSample2 == null) {
			offlineColorSample2 = ColorSample.duplicate(offlinePhotoColorSample);
		}
		offlineColorSample2.setSampleType(2);
		offlinePhoto.setMaskColorSample(offlineColorSample2);

		// A mask sample with fewer than five colours, such as the single default colour, is passed
		// to applyHarmonyName with harmonyNames[11].
		if (offlinePhoto.getMaskColorSample().getColorCount() < 5) {
			HarmonyPalettes.applyHarmonyName(offlinePhoto.getMaskColorSample(), HarmonyPalettes.harmonyNames[11], true);
		}

		offlinePhoto.bitmap = bitmap;

		// The result is published on the application singleton rather than returned; callers read
		// currentPhoto after onExportProgress(2).
		application.currentPhoto = offlinePhoto;
		application.selectedColorPosition = 1;

		return null;
	}

	@Override public void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null && !isCancelled()) {
			activity.showProgressHud();
		}
	}

	@Override public void onPostExecute(Void result) {
		BaseActivity activity = activityRef.get();
		if (activity != null && !isCancelled()) {
			activity.dismissProgressHud();
			activity.onExportProgress(2);
		}
	}

}
