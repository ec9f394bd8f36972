/*
 * Saves a bitmap to a file path on an AsyncTask background thread. When shouldScale is set, the
 * bitmap is first passed through BitmapUtils.scaleBitmap with a 400 argument.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import it.dralefen.sdk.internal.util.Logging;

class StoreImageTask extends AsyncTask<Void, Void, Void> {

    private String path;
    private BitmapUtils bitmapUtils;
    private Bitmap bitmap;
    private boolean shouldScale;

    StoreImageTask(String path, Bitmap bitmap, BitmapUtils bitmapUtils, boolean shouldScale) {
        this.path = path;
        this.bitmap = bitmap;
        this.bitmapUtils = bitmapUtils;
        this.shouldScale = shouldScale;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null bitmap or an empty path ends the task without writing anything.
        if (bitmap == null) {
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            bitmapUtils.saveBitmapToFile(path, shouldScale ? bitmapUtils.scaleBitmap(bitmap, 400.0F) : bitmap);
        } catch (Exception e) {
            Logging.getInstance().d("Dralefen", "Error storing image", e);
        }

        return null;
    }
}
