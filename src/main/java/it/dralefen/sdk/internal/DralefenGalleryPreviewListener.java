package it.dralefen.sdk.internal;

import android.net.Uri;

/**
 * Any class wanting to be notified when the gallery preview is tapped can implement this interface.
 * Internally used.
 */
public interface DralefenGalleryPreviewListener {
    /**
     * Called at most once per displayed selection, before the reveal animation starts.
     */
    void onGalleryPreviewTap(DralefenGalleryPreview galleryPreview, Uri imageUri);
}
