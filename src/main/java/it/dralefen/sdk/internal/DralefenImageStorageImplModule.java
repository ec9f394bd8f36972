package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.util.LruCache;

class DralefenImageStorageImplModule extends BaseInjectionModule {

    @DralefenProvide
    public LruCache<String, Bitmap> providesLruCache() {
        return new LruCache<String, Bitmap>(maxCacheSize()) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Integer division, so a bitmap under 1024 bytes counts as size 0 and never pushes
                // anything out.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Get max available VM memory, exceeding this amount will throw an
     * OutOfMemory exception. Stored in kilobytes as LruCache takes an
     * int in its constructor.
     */
    private int maxCacheSize() {
        // Example: a 256 MB heap is 262144 KB, so the cache may hold up to 32768 KB of bitmaps.
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

        // Use 1/8th of the available memory for this memory cache.
        return (int) (maxMemory / 8);
    }

}
