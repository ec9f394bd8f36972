package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;
import it.dralefen.sdk.exception.DralefenException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes one bitmap as PNG to directory + fileName + extension, or deletes that file when the
 * bitmap is null. Failures come back as an exception rather than being thrown.
 */
class DralefenImageStorageTask extends AsyncTask<Void, Void, Exception> {

    private final Bitmap bitmap;
    private final String fileName;
    private final String directory;
    private final String extension;
    private final boolean overwrite;

    private DralefenCompletionHandler completionHandler;

    /**
     * @param bitmap Bitmap we are to store
     * @param fileName Name of the image without extension
     * @param overwrite True if we are to overwrite when existing image with same name exists
     */
    DralefenImageStorageTask(Bitmap bitmap, String fileName, String directory, String extension, boolean overwrite) {
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.directory = directory;
        this.extension = extension;
        this.overwrite = overwrite;
    }

    /**
     * @param completionHandler This is called on main thread when task completes. If an error
     *                          (e.g. IOException) is thrown, it will be handle in the task and
     *                          passed to the Handler.
     */
    void executeWithHandler(@Nullable DralefenCompletionHandler completionHandler) {
        this.completionHandler = completionHandler;
        // Queued on the shared serial executor, behind any task already queued.
        executeOnExecutor(SERIAL_EXECUTOR);
    }

    /**
     * @return Exception if one is caught; null if complete without exception.
     */
    Exception storeSync() {
        // Runs on the caller's thread.
        return writeImage();
    }

    @Override
    protected Exception doInBackground(Void... ignored) {
        return storeInBackground();
    }

    @Override
    protected void onPostExecute(Exception result) {
        deliverResult(result);
    }

    protected Exception storeInBackground(Void... ignored) {
        return writeImage();
    }

    /**
     * @param error Exception to report to the completion handler (or null).
     */
    protected void deliverResult(Exception error) {
        if (completionHandler != null) {
            // A null exception stays null, meaning success.
            DralefenError handlerError = wrapError(error);
            completionHandler.onCompletion(handlerError);
            completionHandler = null;
        }
    }

    private DralefenError wrapError(Exception error) {
        if (error == null) {
            return null;
        }

        return new DralefenError(DralefenErrorType.IMAGE_PROCESSING,
                "There was an error while writing the image to storage.", error);
    }

    /**
     * @return null if the image was written successfully; the exception describing the failure otherwise.
     */
    private synchronized Exception writeImage() {
        // An empty fileName, directory or extension fails before any file access; a null directory
        // comes from DOWNLOAD storage.
        if (TextUtils.isEmpty(fileName)) {
            return new DralefenException(DralefenErrorType.IMAGE_PROCESSING);
        }

        if (TextUtils.isEmpty(directory)) {
            return new DralefenException(DralefenErrorType.IMAGE_PROCESSING);
        }

        if (TextUtils.isEmpty(extension)) {
            return new DralefenException(DralefenErrorType.IMAGE_PROCESSING);
        }

        try {
            File file = new File(directory + fileName + extension);

            // fail if the file exists and we're asked not to overwrite it
            if (file.exists() && !overwrite) {
                return new DralefenException(DralefenErrorType.IMAGE_PROCESSING);
            }

            // delete the existing file when there's no bitmap to write
            if (file.exists() && bitmap == null) {
                boolean didDeleteSucceed = file.delete();

                if (!didDeleteSucceed) {
                    return new DralefenException(DralefenErrorType.IMAGE_PROCESSING);
                }

                return null;
            }

            // create any dir structure that doesn't exist
            file.getParentFile().mkdirs();

            // write our bitmap data into a byte array and into our file
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
            // PNG ignores the quality value. A null bitmap with no existing file fails here, and
            // the exception is returned below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferStream);
            // The whole image is encoded in memory before the file is opened, so an encoding
            // failure leaves no file behind.
            byte[] bufferData = bufferStream.toByteArray();

            // flush any possible remaining data out of output stream
            bufferStream.flush();
            bufferStream.close();

            // Opening truncates any existing file, which the overwrite check above has allowed.
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(bufferData);

            outStream.flush();
            outStream.close();

            return null;
        } catch (Exception e) {
            return e;
        }
    }
}
