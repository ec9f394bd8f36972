/*
 * Holds the six observable properties the error layer fragment binds to: a system-error flag, a
 * search-error image, a system-error image, an error code, a headline and a subtitle. Each
 * property is created lazily on its first getter call, and that same instance is returned
 * afterwards. This lets the fragment add an observer in onResume and remove that same observer
 * from the same property in onPause.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

class DralefenErrorLayerViewModel extends DralefenBaseLayerViewModel {
    private DralefenViewModelObservableProperty<Boolean> systemError;
    private DralefenViewModelObservableProperty<Bitmap> searchErrorImage;
    private DralefenViewModelObservableProperty<Bitmap> systemErrorImage;
    private DralefenViewModelObservableProperty<Integer> errorCode;
    private DralefenViewModelObservableProperty<String> errorSubtitle;
    private DralefenViewModelObservableProperty<String> errorHeadline;

    public DralefenViewModelObservableProperty<Boolean> getSystemError() {
        // The null check makes repeated calls return one shared property. Without it, each call
        // would hand out a new property, and observers added earlier would never see later values.
        if (systemError == null) {
            systemError = new DralefenViewModelObservableProperty<Boolean>();
        }

        return systemError;
    }

    public DralefenViewModelObservableProperty<Bitmap> getSearchErrorImage() {
        if (searchErrorImage == null) {
            searchErrorImage = new DralefenViewModelObservableProperty<Bitmap>();
        }

        return searchErrorImage;
    }

    public DralefenViewModelObservableProperty<Bitmap> getSystemErrorImage() {
        if (systemErrorImage == null) {
            systemErrorImage = new DralefenViewModelObservableProperty<Bitmap>();
        }

        return systemErrorImage;
    }

    public DralefenViewModelObservableProperty<Integer> getErrorCode() {
        if (errorCode == null) {
            errorCode = new DralefenViewModelObservableProperty<Integer>();
        }

        return errorCode;
    }

    public DralefenViewModelObservableProperty<String> getErrorSubtitle() {
        if (errorSubtitle == null) {
            errorSubtitle = new DralefenViewModelObservableProperty<String>();
        }

        return errorSubtitle;
    }

    public DralefenViewModelObservableProperty<String> getErrorHeadline() {
        if (errorHeadline == null) {
            errorHeadline = new DralefenViewModelObservableProperty<String>();
        }

        return errorHeadline;
    }
}
