/*
 * Deletes a file or directory tree on AsyncTask's shared serial executor, so it starts only after
 * earlier serial tasks finish. Afterwards it notifies an optional completion handler on the main
 * thread. That handler always receives a null error, whatever the deletion outcome.
 */
package it.dralefen.sdk.internal;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;

import java.io.File;

class DralefenImageRemovalTask extends AsyncTask<Void, Void, Void> {

    private final File file;
    private DralefenCompletionHandler completionHandler;

    /**
     * @param rootPath The path to delete recursively
     */
    DralefenImageRemovalTask(String rootPath) {
        this.file = new File(rootPath);
    }

    /**
     * @param completionHandler Completion handler to notify upon completion of all operations; will
     *                          be called on the main thread
     */
    void executeWithHandler(@Nullable DralefenCompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
        executeOnExecutor(SERIAL_EXECUTOR);
    }

    @Override
    protected Void doInBackground(Void... ignored) {
        return deleteInBackground();
    }

    @Override
    protected void onPostExecute(Void result) {
        notifyCompletion(result);
    }

    protected Void deleteInBackground(Void... ignored) {
        deleteRecursively(file);

        return null;
    }

    protected void notifyCompletion(Void ignored) {
        if (completionHandler != null) {
            // Clearing the handler after the call means it fires at most once.
            completionHandler.onCompletion(null);
            completionHandler = null;
        }
    }

    /**
     * Depth-first: each directory's children are removed before the directory itself, since
     * File.delete only removes empty directories. A path that does not exist returns quietly.
     */
    private synchronized void deleteRecursively(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            File[] fileNames = file.listFiles();

            for (File fileName : fileNames) {
                deleteRecursively(fileName);
            }
        }

        file.delete();
    }

}
