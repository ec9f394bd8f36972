/*
 * Base for AsyncTask subclasses that turn a bitmap into a Base64 string off the main thread; each
 * subclass supplies runEncoding to start its task. The private no-argument constructor cannot be
 * used by subclasses, so they must pass a BitmapUtils through the protected constructor.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.VisibleForTesting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public abstract class BaseEncodingTask extends AsyncTask<Void, Void, String> {

    protected static final float MAX_DIMENSION = 200f;

    private final BitmapUtils bitmapUtils;

    private BaseEncodingTask() {
        this.bitmapUtils = null;
    }

    protected BaseEncodingTask(BitmapUtils bitmapUtils) {
        assert (bitmapUtils != null);
        this.bitmapUtils = bitmapUtils;
    }

    protected String encodeBitmapToString(Bitmap bitmap) {
        String result = null;

        // A null bitmap returns null. Otherwise the bitmap is compressed as JPEG at quality 100
        // and Base64 DEFAULT encoded, which inserts line breaks into long output.
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            result = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            try {
                outputStream.close();
            } catch (IOException ignored) {}
        }

        return result;
    }

    abstract void runEncoding();
}
