/*
 * Binds a saved-search history entry to a list row: it shows the description and result count,
 * applies theme colors, loads an image asynchronously and reports taps on the row by search id.
 * The search id is stored as the tag of both the container and the image. The click handler and
 * the image callback read those tags back, so both act on whichever search the row shows at that
 * moment.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.dralefen.sdk.R;

class DralefenSearchHistoryViewHolder_Search extends DralefenSearchHistoryViewHolder_Base implements View.OnClickListener {

    private final SearchHistoryClickListener listener;

    private ImageView image;
    private TextView label;
    private TextView resultCount;
    ViewGroup container;

    DralefenSearchHistoryViewHolder_Search(View itemView, SearchHistoryClickListener listener) {
        super(itemView);
        this.listener = listener;
        image = itemView.findViewById(R.id.dralefenSearchHistoryListItemSearch_imageView);
        label = itemView.findViewById(R.id.dralefenSearchHistoryListItemSearch_textView_label);
        resultCount = itemView.findViewById(R.id.dralefenSearchHistoryListItemSearch_textView_resultCount);
        container = itemView.findViewById(R.id.dralefenSearchHistoryListItemSearch_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchHistoryModel_Base model) {
        // Other model types are ignored, so the row keeps whatever an earlier bind put into its
        // views.
        if (model instanceof DralefenSearchHistoryModel_Search) {
            DralefenSearchHistoryModel_Search modelSearch = (DralefenSearchHistoryModel_Search) model;

            container.setTag(modelSearch.getId());
            container.setOnClickListener(this);

            // The tag is set before the callback is attached. When the holder is recycled for
            // another search, the tag changes and a late bitmap for the old search fails the id
            // check and is dropped.
            image.setTag(modelSearch.getId());
            modelSearch.attachCallback(new DralefenImageCallback() {
                @Override
                public void onImageLoaded(@Nullable Bitmap b, String id) {
                    // only apply the bitmap if this holder still shows the same search
                    if (image.getTag().equals(id)) {
                        image.setImageBitmap(new BitmapUtils().transform(b));
                    }
                }
            });

            label.setText(modelSearch.getDescription());
            resultCount.setText(modelSearch.getResultCount());

            // Colors come from the inherited theme field and are applied again on every bind, so
            // recycled rows don't keep stale styling.
            container.setBackgroundColor(theme.getBackgroundColor());
            label.setTextColor(theme.getLabelTextColor());
            resultCount.setTextColor(theme.getResultCountTextColor());

        }

    }

    @Override
    public void onClick(View v) {
        // A tap does nothing when no listener was given or the tag is not a String; otherwise the
        // search id goes to the listener.
        if (listener != null && v.getTag() instanceof String) {
            String searchId = (String) v.getTag();
            listener.onSearchResultClicked(searchId);
        }
    }

}
