/*
 * Contract for a scanner tied to a session and lens id that can be suspended and resumed and can
 * take a camera preview callback or null.
 */
package it.dralefen.sdk;

import android.hardware.Camera;

import androidx.annotation.Nullable;

public interface DralefenScanner {

    DralefenSession getSession();

    String getLensId();

    boolean isSuspended();

    void resume();

    void suspend();

    void setPreviewCallback(@Nullable Camera.PreviewCallback previewCallback);

}
