package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * requestKey lets one callback serve several requests; bitmap is null when nothing was found.
 */
interface DralefenImageCallback {

    /**
     * Dispatches a bitmap to be used back on the calling thread; will be dispatched on the main thread.
     *
     * @param bitmap The resulting bitmap, possibly null if not found
     * @param requestKey The original request key, allowing the caller to match a request to its response
     */
    void onImageLoaded(@Nullable Bitmap bitmap, String requestKey);

}
