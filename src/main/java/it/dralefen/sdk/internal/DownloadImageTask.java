/*
 * Loads a bitmap from a URL off the main thread and shows it in an ImageView, first checking an
 * image cache on storage and adding freshly downloaded images to it. doInBackground runs
 * loadBitmap, which may crop the result to a centered circle, and onPostExecute hands it to
 * showBitmap. The view is held weakly so the task does not keep it alive; when it is gone, the
 * bitmap is neither sized for it nor shown. Before decoding, a first pass reads only the image
 * bounds to choose a power-of-two sample size that fits the view.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import it.dralefen.sdk.internal.util.Logging;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private final WeakReference<ImageView> imageViewRef;
    private final String imageUrl;
    private final DralefenImageStorage imageStorage;

    private boolean applyTransform;

    DownloadImageTask(ImageView imageView, String imageUrl) {
        this(imageView, imageUrl, false);
    }

    DownloadImageTask(ImageView imageView, String imageUrl, boolean applyTransform) {
        imageViewRef = new WeakReference<>(imageView);
        this.imageUrl = imageUrl;
        this.applyTransform = applyTransform;
        // Reads the context from the view at construction, so the view must not be null here even
        // though it is later held weakly.
        imageStorage = new DralefenImageStorageImpl(imageView.getContext(), DralefenImageStorageImpl.StorageType.DOWNLOAD);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(Void... params) {
        Bitmap imageBitmap = imageStorage.getImageFromCache(imageUrl);
        if (imageBitmap == null) {
            imageBitmap = downloadBitmap();
            imageStorage.addImageToCache(imageBitmap, imageUrl);
        }

        if (applyTransform) {
            // Runs on cached and downloaded images alike, and the cache already holds the
            // uncropped bitmap.
            imageBitmap = new BitmapUtils().cropCenterCircle(imageBitmap);
        }

        return imageBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // A cancelled task does not touch the view, even though the bitmap was already loaded.
        if (isCancelled()) {
            return;
        }

        final ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private Bitmap downloadBitmap() {
        Bitmap bitmap = null;
        try {
            InputStream inputStream = new URL(imageUrl).openStream();
            // This stream is opened first, then getBitmapFactoryOptions opens and reads a second
            // stream for the bounds before this one is decoded; any exception on either is logged
            // and yields null.
            bitmap = BitmapFactory.decodeStream(inputStream, null, getBitmapFactoryOptions());
            inputStream.close();
        } catch (Exception e) {
            Logging.getInstance().e(TAG, "doInBackground", e);
        }
        return bitmap;
    }

    private BitmapFactory.Options getBitmapFactoryOptions() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        ImageView imageView = imageViewRef.get();
        if (imageView == null) {
            return options;
        }

        int height = imageView.getHeight();
        int width = imageView.getWidth();
        Logging.getInstance().d(TAG, "getBitmapFactoryOptions: view dimensions = " + width + "x" + height);

        // Decode image size
        InputStream inputStream = new URL(imageUrl).openStream();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, o);
        int imageHeight = o.outHeight;
        int imageWidth = o.outWidth;
        inputStream.close();
        Logging.getInstance().d(TAG, "getBitmapFactoryOptions: image dimensions = " + imageWidth + "x" + imageHeight);

        // Calculate inSampleSize; a view without dimensions keeps the full size
        int sampleSize = 1;
        if ((height > 0 || width > 0) && (imageHeight > height || imageWidth > width)) {

            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Doubles the sample size while half the image still covers the view in both
            // directions; for an 800x1000 image in a 100x100 view, halves 400 and 500 allow 2, 4
            // and 8, then 62 < 100 stops the loop, giving a 100x125 decode. A zero view side never
            // stops the loop by itself, so only the other side limits it.
            while ((halfHeight / sampleSize) >= height
                    && (halfWidth / sampleSize) >= width) {
                sampleSize *= 2;
            }
        }
        Logging.getInstance().d(TAG, "getBitmapFactoryOptions: in sample size = " + sampleSize);

        options.inSampleSize = sampleSize;
        return options;
    }

}
