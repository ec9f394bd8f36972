package it.dralefen.sdk.internal;

/**
 * Base of the view models behind the drawer's layers. Coordinators keep them to update a layer
 * after it is shown; each layer fragment casts it to its own kind.
 */
abstract class DralefenBaseLayerViewModel {
}
