/*
 * Process-wide singleton that answers at once when the library is marked loaded and otherwise
 * starts a new LibraryLoadingTask.
 */
package com.renrito.colorcatch;

/**
 * Loads the OpenCV native library once (through LibraryLoadingTask) and remembers the result.
 */
public class LibraryManager {
    private static LibraryManager instance;
    private boolean loaded;

    public static synchronized LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    public void load(LibraryLoadingTask.LibraryLoadingCallback callback) {
        // load never sets loaded itself; only setLoaded does, so until a caller records success,
        // every call starts another task.
        if (loaded) {
            callback.libraryLoaded(true);
        } else {
            new LibraryLoadingTask(callback).execute();
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
