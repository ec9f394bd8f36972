/*
 * Extends the public session API with hooks for code inside the SDK: notifications that a task is
 * starting or finishing, detection forwarding, search-parameter lookup for requests the SDK builds
 * itself, and access to the config helper and context. DralefenSessionImpl is the implementation
 * shown.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import it.dralefen.sdk.DralefenDetectionDescriptor;
import it.dralefen.sdk.DralefenSearchParameters;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.internal.config.ConfigHelper;

/**
 * Session operations used inside the SDK in addition to the public DralefenSession API.
 */
public interface DralefenSessionInternal extends DralefenSession {
    /**
     * In DralefenSessionImpl, this asks the session delegate with the image and rectangle and
     * falls back to the default parameters.
     */
    @Nullable
    DralefenSearchParameters getSearchParametersForInternallyCreatedSearchRequest(
            @Nullable Bitmap image, @Nullable Float[] rectCoords);
    void startSearchTask(DralefenSearchTask task);
    void finishSearchTask(DralefenSearchTask task);
    DralefenContext getDralefenContext();
    String getId();
    ConfigHelper getConfigHelper();
    boolean hasDetectionListeners();
    void forwardDetectionToRegisteredListeners(DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor detectionDescriptor);
}
