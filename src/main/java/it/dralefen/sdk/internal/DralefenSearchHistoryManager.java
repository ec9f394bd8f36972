package it.dralefen.sdk.internal;

import it.dralefen.sdk.helpers.DralefenSearch;

import java.util.List;

/**
 * Keeps finished and failed searches on the device, newest first, with their images.
 */
public interface DralefenSearchHistoryManager {

    boolean addOrUpdateRecordForSearchTask(DralefenSearch search);

    List<DralefenSearch> getRecords();

    List<DralefenSearch> getRecordForId(String searchId);

    List<DralefenSearch> getMostRecentRecordsWithCount(int count);

    boolean deleteRecordWithId(String searchId);

    boolean clearHistory();

    void close();
}
