/*
 * Binds a header row. It shows the request image, the title, a plural-aware match count and a
 * delete widget tagged with the search id. For a completed request the image loads asynchronously
 * behind a tag check. For any other request the bitmap is read from the request and set at once.
 * The container uses the theme's secondary background colour.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import it.dralefen.sdk.R;

class DralefenBatchCaptureListLayerViewHolder_Header extends DralefenBatchCaptureListLayerViewHolder_Base {
	private ViewGroup container;
	private AppCompatImageView icon;
	private TextView titleView;
	private TextView resultCountView;
	private DralefenDeleteWidget deleteWidget;
	private View.OnClickListener deleteClickListener;

	DralefenBatchCaptureListLayerViewHolder_Header(View itemView, View.OnClickListener deleteClickListener) {
		super(itemView);

		this.icon = itemView.findViewById(R.id.dralefenBatchCaptureListHeaderItem_imageView);
		this.deleteWidget = itemView.findViewById(R.id.dralefenBatchCaptureListHeaderItem_deleteWidget);
		this.resultCountView = itemView.findViewById(R.id.dralefenBatchCaptureListHeaderItem_textView_resultCount);
		this.titleView = itemView.findViewById(R.id.dralefenBatchCaptureListHeaderItem_textView_title);
		this.container = itemView.findViewById(R.id.dralefenBatchCaptureListHeaderItem_viewGroup_container);
		this.deleteClickListener = deleteClickListener;
	}

	@Override
	void bind(final DralefenBatchCaptureListLayerModel_Base model) {
		if (!(model instanceof DralefenBatchCaptureListLayerModel_Header))
			return;

		DralefenBatchCaptureListLayerModel_Header header = (DralefenBatchCaptureListLayerModel_Header) model;

        // A completed request loads its bitmap asynchronously. The icon tag set just before the
        // call lets the callback ignore a bitmap that arrives after the holder was rebound to
        // another search.
        if (header.getRequest() instanceof DralefenCompletedSearchRequest) {
            icon.setTag(header.getSearchId());
            ((DralefenCompletedSearchRequest) header.getRequest()).loadBitmapAsync(new DralefenImageCallback() {
                @Override
                public void onImageLoaded(@Nullable Bitmap bitmap, String id) {
                    if (id.equals(icon.getTag()))
                        icon.setImageBitmap(bitmap);
                }
            });
        } else {
            // Any other request supplies its bitmap right away, so no tag check is needed.
            icon.setImageBitmap(header.getRequest().getBitmap());
        }

        titleView.setText(header.getTitle());

        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 1 picks the "one" form and fills in 1, while 3 picks the "other"
        // form and fills in 3.
        resultCountView.setText(resultCountView.getResources().getQuantityString(R.plurals.dralefen_batch_capture_list_header_matches, header.getResultCount(), header.getResultCount()));

		// The search id tag is what the fragment's delete listener expects as a String when it
		// builds the delete event.
		deleteWidget.setDeleteButtonTag(header.getSearchId());
		deleteWidget.setOnClickListener(deleteClickListener);

        container.setBackgroundColor(theme.getSecondaryBackgroundColor());
	}
}
