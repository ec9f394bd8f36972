/*
 * AsyncTask that Base64-encodes one bitmap in the background using the base class, then reports on
 * the main thread. A non-empty string goes to onEncodingComplete, and a null or empty result goes
 * to onEncodingError. runEncoding uses the thread pool executor, so several encodings can run in
 * parallel instead of queueing on the serial default executor.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

class BitmapEncodingTask extends BaseEncodingTask {


    private Bitmap bitmap;
    private OnEncodingCompleteListener listener;

    @Override
    protected String doInBackground(Void... args) {
        return encodeInBackground(args);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    BitmapEncodingTask(Bitmap bitmap, BitmapUtils bitmapUtils, OnEncodingCompleteListener onEncodingCompleteListener) {
        super(bitmapUtils);
        this.bitmap = bitmap;
        this.listener = onEncodingCompleteListener;
    }

    protected String encodeInBackground(Void... args) {
        return encodeBitmapToString(bitmap);
    }

    protected void deliverResult(String result) {
        if (listener != null) {
            if (!TextUtils.isEmpty(result)) {
                listener.onEncodingComplete(result);
            } else {
                listener.onEncodingError();
            }
        }
    }

    @Override
    void runEncoding() {
        // An AsyncTask can execute only once, so each encoding needs a new instance.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
