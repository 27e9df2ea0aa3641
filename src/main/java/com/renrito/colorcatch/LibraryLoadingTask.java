/*
 * Runs the OpenCV native load off the main thread and hands a true or false result to a callback
 * on the main thread.
 */
package com.renrito.colorcatch;

import android.os.AsyncTask;
import android.util.Log;

import nu.pattern.OpenCV;
import unnamed.Logger;

/**
 * Loads the OpenCV native library in the background with openpnp's loader, then reports the
 * result on the main thread.
 */
public class LibraryLoadingTask extends AsyncTask<Void, Void, Boolean> {
    private final LibraryLoadingCallback callback;

    public LibraryLoadingTask(LibraryLoadingCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Throwable is caught, not only Exception, because a failed native load surfaces as an
        // Error such as UnsatisfiedLinkError. The failure is logged and reported as false instead
        // of ending the worker with an uncaught error.
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Logger.log(Log.ERROR, "LibraryLoadingTask", "Unable to load OpenCV", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // onPostExecute runs on the main thread, so the callback can touch views directly.
        callback.libraryLoaded(loaded);
    }

    public interface LibraryLoadingCallback {
        void libraryLoaded(boolean libraryLoaded);
    }
}
