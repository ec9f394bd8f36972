/*
 * Shows a past search: its image, title and result-count text on a clickable container. bind
 * stores the model's id as the tag of both the container and the image view. The container's tag
 * lets the click listener identify the search. The image view's tag lets the asynchronous image
 * callback drop bitmaps that arrive after the holder was bound to another model. Clicks reach the
 * listener through onClick only while it is still reachable.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;

import java.lang.ref.WeakReference;

class DralefenSearchHistoryViewHolder_HistoricSearch extends DralefenSearchHistoryViewHolder_Base implements View.OnClickListener {

    private DralefenRoundedRectImageView imageView;
    private TextView labelText, resultCountText;
    ViewGroup container;

    /**
     * The listener is held through a weak reference: the holder does not keep it alive, and once
     * it is collected, clicks simply do nothing.
     */
    private final WeakReference<View.OnClickListener> listenerRef;

    DralefenSearchHistoryViewHolder_HistoricSearch(View itemView, View.OnClickListener listener) {
        super(itemView);

        listenerRef = new WeakReference<>(listener);

        imageView = itemView.findViewById(R.id.dralefenSearchHistoryListItemHistoricSearch_imageView);
        labelText = itemView.findViewById(R.id.dralefenSearchHistoryListItemHistoricSearch_textView_label);
        resultCountText = itemView.findViewById(R.id.dralefenSearchHistoryListItemHistoricSearch_textView_resultCount);
        container = itemView.findViewById(R.id.dralefenSearchHistoryListItemHistoricSearch_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchHistoryModel_Base model) {
        // Models that are not historic searches are skipped and leave the previous content in
        // place.
        if (model instanceof DralefenSearchHistoryModel_HistoricSearch) {
            DralefenSearchHistoryModel_HistoricSearch historicSearch = (DralefenSearchHistoryModel_HistoricSearch) model;
            container.setTag(historicSearch.getId());
            container.setOnClickListener(this);

            imageView.setTag(historicSearch.getId());

            // The callback can fire after a rebind, and the tag comparison inside it keeps the
            // shown image in step with the current model.
            historicSearch.loadImage(
                    new DralefenImageCallback() {
                        @Override
                        public void onImageLoaded(@Nullable Bitmap bitmap, String id) {
                            // Ignore images for a view that has since been rebound
                            if (imageView.getTag().equals(id)) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
            );

            labelText.setText(historicSearch.getTitle());
            resultCountText.setText(historicSearch.getCountText());

            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
        }
    }

    @Override
    public void onClick(View view) {
        View.OnClickListener listener = listenerRef.get();

        if (listener != null) {
            listener.onClick(view);
        }
    }
}
