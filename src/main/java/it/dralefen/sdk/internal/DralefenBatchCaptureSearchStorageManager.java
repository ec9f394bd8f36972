/*
 * Reads and writes the selected item index for each search result.
 */
package it.dralefen.sdk.internal;

interface DralefenBatchCaptureSearchStorageManager {
    void setSelectedItemIndex(int selectedItemIndex, int resultIndex, String searchId);
    int getSelectedItemIndex(int resultIndex, String searchId);
}
