/*
 * Pins a copy of the current section header over the top of the batch capture list and keeps it in
 * step with scrolling. The scroll listener, handed out by getScrollListener and attached to the
 * list by its owner, checks the first visible row on each scroll and calls showHeader or hide.
 * showHeader rebinds the child views only when the header model changes, then moves the view
 * vertically. hide parks the view at y 0 and forgets the bound model. onFinishInflate must run
 * before any binding, because it looks up the child views that bindHeader fills.
 */
package it.dralefen.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.dralefen.sdk.R;

public class DralefenBatchCaptureStickyHeaderView extends FrameLayout {

    /**
     * Header currently bound to the views. showHeader compares against it to skip rebinding, and
     * hide clears it so the next showHeader binds again.
     */
    private DralefenBatchCaptureListLayerModel_Header item;
    private ImageView image;
    private DralefenDeleteWidget deleteWidget;
    private TextView resultCount;
    private TextView title;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Looked up from the RecyclerView on the first scroll event and reused afterwards, so the
        // listener serves one list. The casts need a DralefenBatchCaptureListLayerAdapter and a
        // LinearLayoutManager.
        private DralefenBatchCaptureListLayerAdapter adapter;
        private LinearLayoutManager layoutManager;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if(adapter == null) {
                adapter = (DralefenBatchCaptureListLayerAdapter)recyclerView.getAdapter();
            }
            if(layoutManager == null) {
                layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            }

            int topItem = layoutManager.findFirstVisibleItemPosition();
            switch(adapter.getItemViewType(topItem)) {

                // View type 2 is a header row at the top, so the pinned copy shows that header at
                // its resting position of y 0.
                case 2:
                    showHeader((DralefenBatchCaptureListLayerModel_Header)adapter.getModel(topItem), 0);
                    break;

                case 3:
                    // the header belonging to this row sits one position above it
                    int bottomOfView = layoutManager.findViewByPosition(topItem).getBottom();
                    // Pushes the pinned header up as the row under it scrolls away. With a header
                    // 100 px tall and the row's bottom at 60 px, y is 60 - 100 = -40; while the
                    // bottom is below 100 px, y stays 0.
                    float y = bottomOfView > getHeight() ? 0 : bottomOfView - getHeight();
                    showHeader((DralefenBatchCaptureListLayerModel_Header) adapter.getModel(topItem-1), y);
                    break;

                // Any other row type at the top hides the pinned header.
                default:
                    hide();
                    break;
            }
        }
    };

    public DralefenBatchCaptureStickyHeaderView(Context context) {
        super(context);
        inflateView();
    }

    public DralefenBatchCaptureStickyHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public DralefenBatchCaptureStickyHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DralefenBatchCaptureStickyHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateView();
    }

    private void inflateView() {
        // Inflates the header row layout straight into this FrameLayout; its child views are found
        // later in onFinishInflate.
        inflate(getContext(), R.layout.dralefen_batch_capture_list_header_item, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = findViewById(R.id.dralefenBatchCaptureListHeaderItem_imageView);
        deleteWidget = findViewById(R.id.dralefenBatchCaptureListHeaderItem_deleteWidget);
        resultCount = findViewById(R.id.dralefenBatchCaptureListHeaderItem_textView_resultCount);
        title = findViewById(R.id.dralefenBatchCaptureListHeaderItem_textView_title);
        setBackgroundColor(((DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme()).getSecondaryBackgroundColor());
    }

    RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    void setDeleteClickListener(View.OnClickListener listener) {
        deleteWidget.setOnClickListener(listener);
    }

    void hide() {
        if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
        // A zero-length animation moves the view at once, so a later showHeader starts from the
        // top.
        animate().y(0).setDuration(0).start();
        item = null;
    }

    void showHeader(DralefenBatchCaptureListLayerModel_Header item, float y) {
        // A null item keeps the current binding, and an equal item skips the rebind, so scrolling
        // within one section does not reload the image on every event.
        if(item != null && !item.equals(this.item)) {
            bindHeader(item);
            this.item = item;
        }

        animate().y(y).setDuration(0).start();

        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    private void bindHeader(DralefenBatchCaptureListLayerModel_Header header) {
        if(header.getRequest() instanceof DralefenCompletedSearchRequest) {
            // The search id tag records which header the image view shows. The async callback sets
            // the bitmap only if the tag still matches, so a late result for an earlier header
            // cannot overwrite a newer one.
            image.setTag(header.getSearchId());
            ((DralefenCompletedSearchRequest)header.getRequest()).loadBitmapAsync(new DralefenImageCallback() {
                @Override
                public void onImageLoaded(@Nullable Bitmap imageBitmap, String tag) {
                    if(tag.equals(image.getTag())) {
                        image.setImageBitmap(imageBitmap);
                    }
                }
            });
        } else {
            image.setImageBitmap(header.getRequest().getBitmap());
        }

        title.setText(header.getTitle());
        // The result count both picks the plural form and fills the number in the text.
        resultCount.setText(resultCount.getResources().getQuantityString(R.plurals.dralefen_batch_capture_list_header_matches,
                header.getResultCount(), header.getResultCount()));

        // Keeps the delete widget's tag in step with the header now bound.
        deleteWidget.setDeleteButtonTag(header.getSearchId());
    }
}
