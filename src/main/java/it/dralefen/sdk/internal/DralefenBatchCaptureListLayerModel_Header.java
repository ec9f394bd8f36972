/*
 * Row model for a search header (view type 2). It holds the request, title, search id and result
 * count, all set once in the constructor. The header view holder reads them to show the image, the
 * title and a count text.
 */
package it.dralefen.sdk.internal;

import it.dralefen.sdk.helpers.DralefenSearchRequestInterface;

class DralefenBatchCaptureListLayerModel_Header extends DralefenBatchCaptureListLayerModel_Base {

	private int resultCount;
	private DralefenSearchRequestInterface request;
	private String title;
	private String searchId;

	DralefenBatchCaptureListLayerModel_Header(DralefenSearchRequestInterface request, String title, String searchId, int resultCount) {
		this.request = request;
		this.title = title;
		this.searchId = searchId;
		this.resultCount = resultCount;
	}

	@Override
	int getViewType() {
		return 2;
	}

	public int getResultCount() {
		return resultCount;
	}

	@Override
	public String getSearchId() {
		return searchId;
	}

	public DralefenSearchRequestInterface getRequest() {
		return request;
	}

	public String getTitle() {
		return title;
	}
}
