package it.dralefen.sdk.internal;

import java.util.List;

/**
 * Keeps the config's catalogs downloaded on the device for the image matcher.
 */
public interface CatalogSynchronizer {

    List<String> getCatalogPaths();

    boolean isSyncing();

    void syncAllCatalogs();

    void syncAllCatalogsAsynchronously();
}
