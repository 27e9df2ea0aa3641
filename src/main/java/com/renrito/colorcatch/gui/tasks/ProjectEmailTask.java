package com.renrito.colorcatch.gui.tasks;

import android.content.Intent;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.ShareIntents;

/**
 * AsyncTask to prepare project by email
 */
public class ProjectEmailTask extends AsyncTask<Void,Void,Intent> {

	public final String tag;

	public final WeakReference<BaseActivity> activityRef;
	public final Project project;

	/**
	 * ProjectEmailTask constructor
	 * @param activity who calls this task
	 * @param prj project which should prepare for email
	 */
	public ProjectEmailTask(BaseActivity activity, Project prj) {
		tag = "PrepareProjectEmailTask";
		activityRef = new WeakReference<>(activity);
		project = prj;
	}

	/**
	 * On a null intent nothing is launched.
	 */
	@Override public void onPostExecute(Intent intent) {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.dismissProgressHud();
		}
		if (intent != null && activity != null) {
			// Marks the database usable again once the email intent is ready.
			ColorcatchApplication.getInstance().databaseReady = true;
			activity.startActivity(intent);
		}
	}

	@Override public void onPreExecute() {
		super.onPreExecute();
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			activity.showProgressHud();
		}
	}

	/**
	 * Building the email intent runs off the main thread since it may read project data.
	 */
	@Override public Intent doInBackground(Void... params) {
		return ShareIntents.createEmailIntent(project);
	}

}
