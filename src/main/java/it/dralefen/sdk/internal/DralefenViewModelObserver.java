package it.dralefen.sdk.internal;

/**
 * Hears each value that an observable property of a view model takes.
 */
interface DralefenViewModelObserver<T> {
    void onChanged(T value);
}
