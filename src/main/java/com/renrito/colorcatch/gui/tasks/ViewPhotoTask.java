/*
 * Loads a bitmap on a background thread from one of three sources, selected by the source code
 * given at construction, and passes the bitmap, Uri, source and a storage-access flag to the
 * activity's onImageSaved. An unknown source code, a missing activity or a cancelled task leaves
 * the bitmap null. The progress HUD spans the load.
 */
package com.renrito.colorcatch.gui.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.BitmapUtils;
import unnamed.ServiceAvailabilityChecker;

public class ViewPhotoTask extends AsyncTask<Uri, Void, Bitmap> {
	public final WeakReference<BaseActivity> activityRef;
	public final int source;
	public Uri uri;
	public boolean storageAccessNeeded;

	public ViewPhotoTask(BaseActivity imagePickMethod, int source) {
		activityRef = new WeakReference<>(imagePickMethod);
		this.source = source;
	}

	@Override public void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.showProgressHud();
		}
	}

	@Override public Bitmap doInBackground(Uri[] uris) {
		this.uri = uris[0];
		BaseActivity activity = activityRef.get();
		Bitmap bitmap = null;
		if (activity != null && !isCancelled()) {
			switch (source) {
				case 1337:
					bitmap = BitmapUtils.getCameraImage(activity);
					break;
				case 1338:
					bitmap = BitmapUtils.getGalleryImage(activity, uri);
					// The flag is set only when the gallery load returns null while no network is
					// connected; the activity reads it in onImageSaved.
					if (bitmap == null && !ServiceAvailabilityChecker.isNetworkConnected()) {
						storageAccessNeeded = true;
					}
					break;
				case 1343:
					// The asset path is the Uri text with ".jpg" appended.
					bitmap = BitmapUtils.loadAssetBitmapOriented(uri+".jpg",
									ColorcatchApplication.getInstance().getColumnCount(null));
					break;
			}
		}
		return bitmap;
	}

	@Override public void onPostExecute(Bitmap bitmap) {
		BaseActivity activity = activityRef.get();
		if (activity != null && !isCancelled()) {
			activity.dismissProgressHud();
			activity.onImageSaved(bitmap, uri, source, storageAccessNeeded);
		}
	}
}
