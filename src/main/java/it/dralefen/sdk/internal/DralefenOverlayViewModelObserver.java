package it.dralefen.sdk.internal;

/**
 * Gets the commands that an overlay's view model sends to the screen that shows it.
 */
interface DralefenOverlayViewModelObserver {
    void onUpdate(DralefenOverlayViewModel viewModel, DralefenOverlayViewModelCommand command);
}
