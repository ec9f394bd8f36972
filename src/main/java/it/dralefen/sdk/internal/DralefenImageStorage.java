package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenCompletionHandler;

/**
 * Disk hits are cached under the file name as key, so cache keys and storage names share one
 * namespace.
 */
public interface DralefenImageStorage {

    /**
     * Adds a bitmap to the in-memory cache
     *
     * @param bitmap A non-null bitmap to retrieve later
     * @param key A non-null key to associate the bitmap to
     */
    void addImageToCache(Bitmap bitmap, String key);

    /**
     * Retrieves a bitmap from the in-memory cache
     *
     * @param key A non-null key to associate the bitmap to
     * @return A non-null bitmap, if one has been cached and key is non-null
     */
    @Nullable
    Bitmap getImageFromCache(String key);

    /**
     * Retrieves a bitmap synchronously from persistent storage
     *
     * @param key A non-null key to associate the bitmap to
     * @return A non-null bitmap, if present on storage and key is non-null
     */
    @Nullable
    Bitmap getImageWithName(String key);

    /**
     * Retrieves a bitmap asynchronously from persistent storage
     *
     * @param key A non-null key to associate the bitmap to
     * @param callback A non-null callback to receive the bitmap asynchronously
     */
    void getImageWithNameAsync(String key, DralefenImageCallback callback);

    /**
     * Synchronously sets a bitmap to persistent storage. Consumers should call {@link
     * #setImageAsync(Bitmap, String, boolean, DralefenCompletionHandler)} when possible.
     *
     * @param bitmap The non-null bitmap we want to store
     * @param fileName The non-null filename we want used for storage and key
     * @return True if image is stored successfully, false otherwise.
     */
    boolean setImage(Bitmap bitmap, String fileName);

    /**
     * Synchronously sets a bitmap to persistent storage. Consumers should call {@link
     * #setImageAsync(Bitmap, String, boolean, DralefenCompletionHandler)} when possible.
     *
     * @param bitmap The non-null bitmap we want to store
     * @param fileName The non-null filename we want used for storage and key
     * @param overwrite True if we want to overwrite existing files on disk
     * @return True if image is stored successfully, false otherwise.
     */
    boolean setImage(Bitmap bitmap, String fileName, boolean overwrite);

    /**
     * Asynchronously sets a bitmap to persistent storage
     *
     * @param bitmap The non-null bitmap we want to store
     * @param fileName The non-null filename we want used for storage and key
     * @param completionHandler Completion handler to notify upon completion of all operations; will
     *                          be called on the main thread
     */
    void setImageAsync(Bitmap bitmap, String fileName, DralefenCompletionHandler completionHandler);

    /**
     * Asynchronously sets a bitmap to persistent storage
     *
     * @param bitmap The non-null bitmap we want to store
     * @param fileName The non-null filename we want used for storage and key
     * @param overwrite True if we allow files with same fileName to be overwritten
     * @param completionHandler Completion handler to notify upon completion of all operations; will
     *                          be called on the main thread
     */
    void setImageAsync(Bitmap bitmap, String fileName, boolean overwrite, DralefenCompletionHandler completionHandler);

    /**
     * Removes all items from persistent storage asynchronously
     */
    void removeAllImages();

    /**
     * Removes all items from persistent storage asynchronously, and notifies on the main thread
     * when done
     * @param completionHandler Completion handler to notify upon completion of all operations; will
     *                          be called on the main thread
     */
    void removeAllImages(DralefenCompletionHandler completionHandler);

}
