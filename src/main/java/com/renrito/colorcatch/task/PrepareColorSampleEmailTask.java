/*
 * Builds a share-by-email Intent for the application's current color sample on a background
 * thread, and hands it to the activity that started the task. The activity is held only through a
 * WeakReference, so the task does not keep it alive. The progress HUD is shown before the work and
 * dismissed when it finishes or is cancelled. If the activity is gone by then, the Intent is
 * dropped.
 */
package com.renrito.colorcatch.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.gui.main.BaseActivity;

import java.lang.ref.WeakReference;

import unnamed.ShareIntents;

public class PrepareColorSampleEmailTask extends AsyncTask<Void,Void,Intent> {

    public WeakReference<BaseActivity> activityRef;

    public PrepareColorSampleEmailTask(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }
    
    @Override
    public void onCancelled(Intent intent) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();    
        }
    }

    @Override
    public void onPostExecute(Intent intent) {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.dismissProgressHud();
            activity.startActivity(intent);
        }
    }

    @Override
    public void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.showProgressHud();    
        }
    }

    @Override
    public Intent doInBackground(Void... params) {
        // Runs off the UI thread and reads the application's shared current sample. The Intent is
        // built from whatever sample is current at this moment, not when the task was created.
        ColorcatchApplication catchApplication = ColorcatchApplication.getInstance();
        return ShareIntents.createEmailIntent(catchApplication.currentColorSample);
    }
}
