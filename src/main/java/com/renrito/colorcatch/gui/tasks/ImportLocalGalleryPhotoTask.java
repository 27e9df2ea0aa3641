/*
 * Imports a photo from a path string on a background thread and stores the result as the
 * application's current photo. The progress HUD is shown before the import; afterwards it is
 * dismissed and onExportProgress(1) is called, both only if the activity still exists.
 */
package com.renrito.colorcatch.gui.tasks;

import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.GalleryPhotoImporter;

public class ImportLocalGalleryPhotoTask extends AsyncTask<String, Void, Void> {
	public final WeakReference<BaseActivity> activityRef;

	public ImportLocalGalleryPhotoTask(BaseActivity imagePickMethod) {
		activityRef = new WeakReference<>(imagePickMethod);
	}

	@Override public void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.showProgressHud();
		}
	}

	@Override public Void doInBackground(String... params) {
		GalleryPhotoImporter importer = new GalleryPhotoImporter();
		// params[0] is turned into a File, and whatever importPhoto returns replaces currentPhoto.
		ColorcatchApplication.getInstance().currentPhoto =
			importer.importPhoto(GalleryPhotoImporter.toFile(params[0]));
		return null;
	}

	@Override public void onPostExecute(Void aVoid) {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.dismissProgressHud();
			activity.onExportProgress(1);
		}
	}
}
