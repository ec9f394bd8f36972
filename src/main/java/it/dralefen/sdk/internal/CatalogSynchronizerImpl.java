/*
 * Keeps a per-account, per-space folder of catalog files under the app's files directory in step
 * with the catalogs listed in the current config. syncAllCatalogs resolves the folder, downloads
 * each listed catalog whose file is not yet on disk, then calls removeExpiredCatalogs to delete
 * every file whose name the config no longer produces. A file name carries the catalog's
 * last-updated time, so a newer timestamp leads to a fresh download and the old file is deleted as
 * expired. getCatalogPaths just lists what is on disk. The synchronized methods lock on the
 * instance, while the volatile isSyncing flag can be read without the lock.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.config.Config;
import it.dralefen.sdk.internal.config.ConfigManager;
import it.dralefen.sdk.internal.util.Logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CatalogSynchronizerImpl implements CatalogSynchronizer {

    private static final String TAG = "Dralefen.ImageMatching";

    private static final String KEY_ACCOUNT_ID = "<account-id>";
    private static final String KEY_SPACE_ID = "<space-id>";
    /**
     * The placeholders are replaced in initDirectory. For example, account "a1" and space "s2"
     * give "it.dralefen.sdk/a1/s2/catalogs".
     */
    private static final String DIRECTORY_FORMAT = "it.dralefen.sdk/" + KEY_ACCOUNT_ID + "/"
            + KEY_SPACE_ID + "/catalogs";

    /**
     * Set by initDirectory only while it is null, so once resolved it keeps the account and space
     * ids that were read at that moment.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE) public File directory;

    private final Context context;
    private final ConfigManager configManager;

    /**
     * Volatile because isSyncing() reads it without taking the instance lock, often from a
     * different thread than the one running the sync.
     */
    private volatile boolean isSyncing;

    public CatalogSynchronizerImpl(Context context, ConfigManager configManager) {
        this.context = context;
        this.configManager = configManager;
    }

    @Override
    public synchronized List<String> getCatalogPaths() {
        // Returns an empty list when the folder cannot be resolved, does not exist or cannot be
        // listed; every entry is returned, whether or not the config still names it.
        List<String> catalogPaths = new ArrayList<>();
        initDirectory();
        if (directory != null && directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        catalogPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
        return catalogPaths;
    }

    @Override
    public boolean isSyncing() {
        return isSyncing;
    }

    @Override
    public synchronized void syncAllCatalogs() {
        Logging.getInstance().d(TAG, "syncAllCatalogs");
        initDirectory();
        if (directory != null) {
            // Raised only once a folder is known; it is lowered again after the sync, and also
            // when no folder could be resolved.
            isSyncing = true;

            if (!directory.exists()) {
                directory.mkdirs();
            }

            if (configManager != null) {
                Config config = configManager.getConfig();
                if (config != null) {
                    Map<String, Catalog> catalogs = config.getCatalogs();
                    if (catalogs != null) {
                        for (String catalogKey : catalogs.keySet()) {
                            if (catalogKey == null) {
                                continue;
                            }
                            Catalog catalog = catalogs.get(catalogKey);
                            if (catalog == null) {
                                continue;
                            }

                            // A matching file name means the same key and timestamp are already
                            // stored, so the download is skipped.
                            File file = getFile(catalog, catalogKey);
                            if (!file.exists()) { // if the file already exists, then no need to re-download it
                                String endpoint = catalog.getEndpoint();
                                // A catalog without an endpoint is not downloaded, yet its name
                                // still counts as current in removeExpiredCatalogs, so an existing
                                // file for it is kept.
                                if (!TextUtils.isEmpty(endpoint)) {
                                    // Each task's download() is started in turn on the calling
                                    // thread while the instance lock is held.
                                    getCatalogDownloadTask(file, endpoint, catalogKey).download();
                                }
                            }
                        }
                    }
                }
            }
            removeExpiredCatalogs();
        }
        isSyncing = false;
    }

    @Override
    public synchronized void syncAllCatalogsAsynchronously() {
        Logging.getInstance().d(TAG, "syncAllCatalogsAsynchronously");
        Runnable syncRunnable = new Runnable() {
            @Override
            public void run() {
                syncAllCatalogs();
            }
        };
        new Thread(syncRunnable).start();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public CatalogDownloadTask getCatalogDownloadTask(File file, String endpoint, String key) {
        return new CatalogDownloadTask(file, endpoint, key);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public File getFile(Catalog catalog, String catalogKey) {
        // Depends on initDirectory having set directory; the name comes from buildCatalogFileName,
        // the same rule removeExpiredCatalogs uses to decide what to keep.
        return new File(directory, buildCatalogFileName(catalog, catalogKey));
    }

    /**
     * This will remove any catalogs that are no longer present in the config but are present
     * on disk.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public synchronized void removeExpiredCatalogs() {
        List<String> fileNames = new ArrayList<>(); // file names of all catalogs
        // If the config or its catalog map is missing, the list stays empty and every named entry
        // in the folder is deleted below. This method does not call initDirectory, so it does
        // nothing while directory is unset.
        if (configManager != null) {
            Config config = configManager.getConfig();
            if (config != null) {
                Map<String, Catalog> catalogs = config.getCatalogs();
                if (catalogs != null) {
                    for (String catalogKey : catalogs.keySet()) {
                        if (catalogKey == null) {
                            continue;
                        }

                        Catalog catalog = catalogs.get(catalogKey);
                        if (catalog == null) {
                            continue;
                        }

                        fileNames.add(buildCatalogFileName(catalog, catalogKey));
                    }
                }
            }
        }

        if (directory != null) {
            File[] files = directory.listFiles();
            if (files != null) {
                // loop through all files, removing any that aren't in the list of file
                // names generated above.
                for (File file : files) {
                    String filename = file.getName();
                    // Example: with key "shoes" and a last-updated time of 1000 ms the kept name
                    // is "shoes_1000", so a leftover "shoes_900" is deleted.
                    if (!TextUtils.isEmpty(filename) && !fileNames.contains(filename)) {
                        Logging.getInstance().d(TAG, "removeExpiredCatalogs: removing " + filename);
                        file.delete();
                    }
                }
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void initDirectory() {
        // Runs the lookup at most once per instance; with a null context directory stays null,
        // which turns listing and syncing into no-ops.
        if (directory == null && context != null) {
            String path = DIRECTORY_FORMAT;
            path = path.replace(KEY_ACCOUNT_ID, configManager.getAccountId());
            path = path.replace(KEY_SPACE_ID, configManager.getSpaceId());
            directory = new File(context.getFilesDir(), path);
        }
    }

    /**
     * Builds the key plus '_' plus the last-updated time in epoch milliseconds, or the bare key
     * when there is no time; for example "menu" with 1500 gives "menu_1500".
     */
    private String buildCatalogFileName(Catalog catalog, String key) {
        final String catalogName;
        Date lastUpdated = catalog.getLastUpdated();
        if (lastUpdated != null) {
            catalogName = key + '_' + lastUpdated.getTime();
        } else {
            catalogName = key;
        }
        return catalogName;
    }
}
