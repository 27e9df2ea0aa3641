/*
 * Downloads a URL into a fixed file, PDF_Temp_file.pdf, in the app storage directory, then asks
 * the system to open that file with an ACTION_VIEW intent of the given MIME type. doInBackground
 * stores the URL and MIME type for onPostExecute, which reopens the same fixed path. If no app can
 * view the file, it is copied to Downloads under the last segment of the URL and a toast is shown
 * on a BaseActivity.
 */
package com.renrito.colorcatch.gui.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.FileUriExposedException;
import android.util.Log;

import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.davies_colorgram.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import unnamed.FileUtils;
import unnamed.Logger;

public class GetFeedTask extends AsyncTask<String, Void, Boolean> {
	public String mimeType;
	public final WeakReference<Activity> activityRef;
	public String url;

	public GetFeedTask(Activity contextDialog) {
		activityRef = new WeakReference<>(contextDialog);
	}

	@Override public Boolean doInBackground(String... params) {
		// Parameters are ordered as URL, file name, MIME type; fewer than three throws here.
		this.mimeType = params[2];
		url = params[0];
		return downloadPdf(url, params[1]);
	}

	public final Boolean downloadPdf(String urlString, String fileName) {
		Boolean downloadSuccessful = false;
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(10000); // Timeout in millis

			InputStream input = connection.getInputStream();
			File file = new File(FileUtils.getStorageDir(), "PDF_Temp_file.pdf");
			FileOutputStream output = new FileOutputStream(file);
			// Copies in 1 MiB chunks until read returns -1 or 0.
			byte data[] = new byte[1024 * 1024];
			int count;
			while ((count = input.read(data)) > 0) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();

			// Reached only after the whole stream is copied; any IOException leaves false, and
			// onPostExecute then does nothing.
			downloadSuccessful = true;
		} catch (IOException ignored) {
		} catch (ArrayIndexOutOfBoundsException ignored) {
		}
		return downloadSuccessful;
	}

	@SuppressLint("NewApi")
	@Override public void onPostExecute(Boolean downloadSuccessful) {
		if (!downloadSuccessful) {
			return;
		}
		Activity activity = activityRef.get();
		if (activity == null) {
			return;
		}

		// Same fixed path that downloadPdf writes to.
		final File file = new File(FileUtils.getStorageDir(), "PDF_Temp_file.pdf");

		Intent intent;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), mimeType);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.log(Log.ERROR, "GetFeedTask", "Error Message loading application", e);

			// A URL ending in "/docs/guide.pdf" splits to a last element "guide.pdf", which
			// becomes the Downloads file name.
			final String[] temp = url.split("/");

			FileUtils.copyFileToDownloads(file, temp[temp.length - 1]);
			if (activity instanceof BaseActivity) {
				final BaseActivity anotherActivity = (BaseActivity) activity;
				anotherActivity.showToast(activity.getString(R.string.about_file_succesfully_copy));
			}
		} catch (FileUriExposedException e) {
			Logger.log(Log.ERROR, "GetFeedTask", "Unable to download " + mimeType + " file", e);
		}
	}
}
