package it.dralefen.sdk.internal;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The loading layer's state: the searched image and the tags found so far.
 */
class DralefenLoadingLayerViewModel extends DralefenBaseLayerViewModel {
    private final DralefenViewModelObservableProperty<Bitmap> bitmapProperty = new DralefenViewModelObservableProperty<>();
    private final DralefenViewModelObservableProperty<List<String>> tagsProperty = new DralefenViewModelObservableProperty<>();

    DralefenViewModelObservableProperty<Bitmap> getBitmapProperty() {
        return bitmapProperty;
    }

    DralefenViewModelObservableProperty<List<String>> getTagsProperty() {
        return tagsProperty;
    }
}
