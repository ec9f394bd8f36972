/*
 * Contract for a search session: it starts, tracks, looks up and cancels search tasks, holds
 * default search parameters and an optional delegate, creates scanners for a camera and lens, and
 * can be invalidated.
 */
package it.dralefen.sdk;

import android.content.Context;
import android.hardware.Camera;

import androidx.annotation.Nullable;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;

import java.util.Set;

/**
 * Session contract. Methods declaring DralefenInvalidSessionException signal use of a session that
 * can no longer serve requests.
 */
public interface DralefenSession {

    void invalidate();

    boolean isInvalidated();

    void cancelAllSearchTasks();

    void addListener(DralefenSessionListener listener);

    void removeListener(DralefenSessionListener listener);

    void setDefaultSearchParameters(DralefenSearchParameters searchParameters);

    DralefenSearchParameters getDefaultSearchParameters();

    /**
     * Passing null is allowed, as the annotation marks.
     */
    void setSessionDelegate(@Nullable DralefenSessionDelegate dralefenSessionDelegate);

    /**
     * May return null instead of a task, and the listener argument may also be null.
     */
    @Nullable
    DralefenSearchTask startSearchTask(DralefenSearchRequest searchRequest, String tag, @Nullable DralefenSearchTaskListener listener) throws DralefenInvalidSessionException;

    Set<DralefenSearchTask> getSearchTasks();

    DralefenScanner createScanner(Context context, Camera camera, String lensId, DralefenLensSettings lensSettings) throws DralefenInvalidSessionException;

    /**
     * Unlike the overload taking lens settings, this one may also throw DralefenError.
     */
    DralefenScanner createScanner(Context context, Camera camera, String lensId) throws DralefenInvalidSessionException, DralefenError;

    /**
     * Annotated nullable, so callers must handle the case where no task is returned for the id.
     */
    @Nullable
    DralefenSearchTask getSearchTaskById(String searchTaskId);

}
