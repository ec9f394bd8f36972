/*
 * Row model (view type 3) for one search's result items. The selected index is not stored here: it
 * is read from and written to the storage manager, keyed by the search id, with 0 as the other
 * argument. position holds the first visible index of the row's horizontal list; the results view
 * holder saves it on scroll and restores it on bind.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.Nullable;

import java.util.List;

class DralefenBatchCaptureListLayerModel_Results extends DralefenBatchCaptureListLayerModel_Base {

	private final DralefenBatchCaptureSearchStorageManager storageManager;
	private final String searchId;
	private List<DralefenMappedSearchResultItem> results;
	private int position;

	DralefenBatchCaptureListLayerModel_Results(String searchId, List<DralefenMappedSearchResultItem> results, DralefenBatchCaptureSearchStorageManager storageManager) {
		this.searchId = searchId;
		this.results = results;
		this.storageManager = storageManager;
	}

	@Override
	int getViewType() {
		return 3;
	}

	@Override
	public String getSearchId() {
		return searchId;
	}

	int getResultCount() {
		// A null results list counts as 0 results.
		return results != null ? results.size() : 0;
	}

	boolean isSelected(int index) {
		int selectedIndex = storageManager.getSelectedItemIndex(0, searchId);
		return index == selectedIndex;
	}

	@Nullable
	DralefenMappedSearchResultItem getSelectedResult() {
		if (results == null)
			return null;

		if (results.isEmpty())
			return null;

		int selectedIndex = storageManager.getSelectedItemIndex(0, searchId);
		return results.get(selectedIndex);
	}

	void storeSelection(DralefenMappedSearchResultItem resultItem) {
		if (resultItem == null)
			return;

		int indexOf = results.indexOf(resultItem);
		storageManager.setSelectedItemIndex(indexOf, 0, searchId);
	}

	@Nullable
	DralefenMappedSearchResultItem getResult(int index) {
		if (results != null && index < results.size()) {
			return results.get(index);
		}

		return null;
	}

	/**
	 * Returns 0 for a null result, a null or empty list, or a result not in the list. A return of
	 * 0 therefore means either the first item or not found.
	 */
	int indexOfResult(@Nullable DralefenMappedSearchResultItem result) {
		if (result == null)
			return 0;

		if (results == null)
			return 0;

		if (results.isEmpty())
			return 0;

		if (!results.contains(result))
			return 0;

		return results.indexOf(result);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
