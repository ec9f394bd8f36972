package it.dralefen.sdk.internal;

/**
 * The web view layer's state: the address of the page it shows.
 */
class DralefenWebViewLayerViewModel extends DralefenBaseLayerViewModel {
    private final DralefenViewModelObservableProperty<String> urlProperty = new DralefenViewModelObservableProperty<>();

    DralefenViewModelObservableProperty<String> getUrlProperty() {
        return urlProperty;
    }
}
