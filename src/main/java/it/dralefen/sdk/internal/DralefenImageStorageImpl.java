package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

/**
 * Each instance serves one root directory and an in-memory cache, which the first constructor lets
 * several instances share.
 */
public class DralefenImageStorageImpl implements DralefenImageStorage {

    enum StorageType { BATCH_CAPTURE, SEARCH_HISTORY, DOWNLOAD }

    /**
     * Matches the PNG format the storage task writes.
     */
    private static final String IMAGE_FILE_EXT = ".png";

    private final LruCache<String, Bitmap> cache;
    private final String rootPath;

    /**
     * Takes a type and lets the DralefenImageStorageImpl determine its root path; for a DOWNLOAD,
     * rootPath == null and we won't automatically add anything to persistence
     *
     * @param rootPathType The directory this storage instance will have access to
     */
    DralefenImageStorageImpl(Context context, StorageType rootPathType, LruCache<String, Bitmap> cache) {
        // Assertions run only when they are enabled, so these checks may not execute.
        assert cache != null;
        assert context != null;
        assert rootPathType != null;

        this.cache = cache;
        this.rootPath = resolveRootPath(context, rootPathType);
    }

    /**
     * Constructs a new image storage object with a default in-memory cache
     *
     * @param context A non-null context to resolve the storage dir
     */
    DralefenImageStorageImpl(Context context, StorageType rootPathType) {
        // The cache counts sizes in kilobytes, matching defaultCacheSize.
        this(context, rootPathType, new LruCache<String, Bitmap>(defaultCacheSize()) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Size in kilobytes
                return bitmap.getByteCount() / 1024;
            }
        });
    }

    /**
     * @return The default cache size in kilobytes, defined as 1/8th of the maximum VM memory
     */
    private static int defaultCacheSize() {
        // Example: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    @Override
    public void addImageToCache(Bitmap bitmap, String key) {
        if (bitmap == null) {
            return;
        }

        // Null bitmaps and null keys are ignored without error.
        if (key == null) {
            return;
        }

        cache.put(key, bitmap);
    }

    @Override
    public Bitmap getImageFromCache(String key) {
        if (key == null) {
            return null;
        }

        return cache.get(key);
    }

    /**
     * @param fileName Name of the image without extension
     * @return Bitmap if one can be found, or null otherwise
     */
    @Nullable
    @Override
    public Bitmap getImageWithName(String fileName) {
        // A fresh task is created for each call and run synchronously on the caller's thread.
        DralefenImageFetchTask loader = new DralefenImageFetchTask(cache, fileName, rootPath, IMAGE_FILE_EXT);
        return loader.getBitmapSync();
    }

    /**
     * @param fileName Name of the image without extension
     * @param callback Callback to receive the image
     */
    @Override
    public void getImageWithNameAsync(String fileName, DralefenImageCallback callback) {
        DralefenImageFetchTask loader = new DralefenImageFetchTask(cache, fileName, rootPath, IMAGE_FILE_EXT);
        loader.executeWithCallback(callback);
    }

    /**
     * @param bitmap   Bitmap we are to store
     * @param fileName Name of the image without extension
     * @return true if image is stored successfully, false otherwise.
     */
    @Override
    public boolean setImage(Bitmap bitmap, String fileName) {
        return setImage(bitmap, fileName, false);
    }

    /**
     * @param bitmap   Bitmap we are to store
     * @param fileName Name of the image without extension
     * @param overwrite True if we are to overwrite when existing image with same name exists
     */
    @Override
    public boolean setImage(Bitmap bitmap, String fileName, boolean overwrite) {
        DralefenImageStorageTask saver = new DralefenImageStorageTask(bitmap, fileName, rootPath, IMAGE_FILE_EXT, overwrite);
        // Success means no exception was returned; any failure, including an existing file,
        // returns false.
        return saver.storeSync() == null;
    }

    /**
     * @param bitmap    Bitmap we are to store
     * @param fileName  Name of the image without extension
     * @param completionHandler This is called on main thread when task completes. If an error
     *                          (e.g. IOException) is thrown, it will be handle in the task and
     *                          passed to the Handler.
     */
    @Override
    public void setImageAsync(Bitmap bitmap, String fileName, DralefenCompletionHandler completionHandler) {
        setImageAsync(bitmap, fileName, false, completionHandler);
    }

    /**
     * @param bitmap    Bitmap to store
     * @param fileName  Name of the image without extension
     * @param overwrite True if we are to overwrite when existing image with same name exists
     * @param completionHandler  This is called on main thread when task completes. If an error
     *                          (e.g. IOException) is thrown, it will be handle in the task and
     *                          passed to the Handler.
     */
    @Override
    public void setImageAsync(Bitmap bitmap, String fileName, boolean overwrite, DralefenCompletionHandler completionHandler) {
        DralefenImageStorageTask saver = new DralefenImageStorageTask(bitmap, fileName, rootPath, IMAGE_FILE_EXT, overwrite);
        saver.executeWithHandler(completionHandler);
    }

    @Override
    public void removeAllImages() {
        removeAllImages(null);
    }

    /**
     * @param completionHandler  This is called on main thread when task completes.
     */
    @Override
    public void removeAllImages(DralefenCompletionHandler completionHandler) {
        DralefenImageRemovalTask task = new DralefenImageRemovalTask(rootPath);
        task.executeWithHandler(completionHandler);
    }

    private String resolveRootPath(Context context, StorageType storageType) {
        String root = null;

        switch (storageType) {
            case BATCH_CAPTURE:
                // Roots end with a slash because file paths are built as root + name + extension.
                root = context.getFilesDir().getAbsolutePath() + "/BatchCapture/default/images/";
                break;
            case SEARCH_HISTORY:
                root = context.getFilesDir().getAbsolutePath() + "/SearchHistory/default/images/";
                break;
            case DOWNLOAD:
                // With no root, fetches use the cache only and stores fail with an error.
                root = null;
                break;
            default:
                // Unreachable for the current values; a new StorageType must be added here.
                throw new DralefenError(DralefenErrorType.STORAGE, "invalid image storage type");
        }

        return root;
    }

}
