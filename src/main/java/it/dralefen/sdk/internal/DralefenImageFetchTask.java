package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.Nullable;

/**
 * Looks a key up in the memory cache first, then on disk at rootPath + key + extension, and caches
 * disk hits.
 */
class DralefenImageFetchTask extends AsyncTask<Void, Void, Bitmap> {

    private final LruCache<String, Bitmap> cache;
    private final String key;
    private final String rootPath;
    private final String extension;

    private DralefenImageCallback callback;

    /**
     * Constructs a new image fetch task
     *
     * @param cache The cache to use; required
     * @param key An identifier for the bitmap
     * @param rootPath The root path of the storage dir; optional
     * @param extension File extension; required only if rootPath is non-null
     */
    DralefenImageFetchTask(LruCache<String, Bitmap> cache,
                        String key,
                        String rootPath,
                        String extension) {
        // Required
        this.cache = cache;
        this.key = key;

        // Optional; if rootPath is null, we won't search the file system
        this.rootPath = rootPath;
        this.extension = extension;
    }

    /**
     * @param callback Callback we use to return the image to the calling thread. Warning that
     *                 because we use a SERIAL_EXECUTOR, this task will wait until any previous tasks
     *                 are completed to begin loading the image we want.
     */
    void executeWithCallback(@Nullable DralefenImageCallback callback) {
        this.callback = callback;
        // SERIAL_EXECUTOR is shared by every AsyncTask in the process. This fetch therefore waits
        // behind queued storage and removal tasks and sees the files they wrote.
        executeOnExecutor(SERIAL_EXECUTOR);
    }

    /**
     * A synchronous shortcut to fetch an image.
     *
     * @return A bitmap if one is found
     */
    Bitmap getBitmapSync() {
        // Runs on the caller's thread, including any disk decode.
        return loadFromCacheOrDisk();
    }

    @Override
    protected Bitmap doInBackground(Void... args) {
        return loadBitmap(args);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }

    protected void deliverBitmap(Bitmap bitmap) {
        if (callback != null) {
            callback.onImageLoaded(bitmap, key);
            // Cleared so the result is delivered at most once.
            callback = null;
        }
    }

    protected Bitmap loadBitmap(Void... ignored) {
        return loadFromCacheOrDisk();
    }

    /**
     * synchronized locks only this task, and each storage call creates its own task.
     */
    private synchronized Bitmap loadFromCacheOrDisk() {
        // Null or empty keys return null without touching the cache or the disk.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Bitmap bitmap = null;

        // Try to load from cache; bitmap may be null; we'll handle that later
        if (cache != null) {
            bitmap = cache.get(key);
        }

        // If we fail to find the bitmap in cache, load from disk and add to cache for performance
        if (bitmap == null && rootPath != null) {
            // rootPath ends with a slash, e.g. ".../images/" + "abc" + ".png".
            bitmap = BitmapFactory.decodeFile(rootPath + key + extension);

            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }

        // Can be null if not found in cache or on disk; it's the receivers job to handle that
        return bitmap;
    }
}
