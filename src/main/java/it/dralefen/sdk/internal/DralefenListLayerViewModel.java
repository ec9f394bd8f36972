/*
 * Gives the list fragment a state property and a tags property, each created on first access and
 * then returned as the same instance, so observers added in onResume and removed in onPause work
 * on one object.
 */
package it.dralefen.sdk.internal;

class DralefenListLayerViewModel extends DralefenBaseLayerViewModel {
    private DralefenViewModelObservableProperty<DralefenListLayerState> stateProperty;
    private DralefenViewModelDelayedListObservableProperty<String> tagsProperty;

    DralefenViewModelObservableProperty<DralefenListLayerState> getStateProperty() {
        if (stateProperty == null) {
            stateProperty = new DralefenViewModelObservableProperty<>();
        }
        return stateProperty;
    }

    DralefenViewModelDelayedListObservableProperty<String> getTagsProperty() {
        if (tagsProperty == null) {
            tagsProperty = new DralefenViewModelDelayedListObservableProperty<>(1000L);
        }
        return tagsProperty;
    }
}
