/*
 * Shows the header row: a thumbnail of the search image and a horizontally scrolling strip of tag
 * labels, painted with the theme's colors. bind copies the model's image and labels into the
 * views, and createTagView inflates one accent-tinted label per tag.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.R;

import java.util.List;

class DralefenSearchResultsViewHolder_Header extends DralefenSearchResultsViewHolder_Base {

    @VisibleForTesting
    ViewGroup container;
    @VisibleForTesting
    HorizontalScrollView tagScrollView;
    @VisibleForTesting
    DralefenTappableThumbnail thumbnail;
    @VisibleForTesting
    LinearLayout tagContainer;

    DralefenSearchResultsViewHolder_Header(View v) {
        super(v);

        tagScrollView = v.findViewById(R.id.dralefenSearchResultsListItemHeader_horizontalScrollView_tags);
        thumbnail = v.findViewById(R.id.dralefenSearchResultsListItemHeader_imageView);
        tagContainer = v.findViewById(R.id.dralefenSearchResultsListItemHeader_viewGroup_tagContainer);
        container = v.findViewById(R.id.dralefenSearchResultsListItemHeader_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchResultModel_Base baseItem) {
        if (baseItem instanceof DralefenSearchResultModel_Header) {

            DralefenSearchResultModel_Header model = (DralefenSearchResultModel_Header)baseItem;

            Bitmap image = model.getImage();
            // A null image keeps whatever bitmap the thumbnail already shows.
            if (image != null) {
                thumbnail.setImageBitmap(image);
            }

            List<String> labels = model.getLabels();
            // A null label list keeps the tags already shown. A non-null list replaces them, and
            // any null labels inside it are skipped.
            if (labels != null) {
                tagContainer.removeAllViews();
                for (String label : labels) {
                    if (label != null) {
                        tagContainer.addView(createTagView(label));
                    }
                }
            }
            // Hides the strip when no tags remain, for example after an empty list or a list
            // holding only nulls.
            tagScrollView.setVisibility(tagContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            container.setBackgroundColor(theme.getSecondaryBackgroundColor());
        }
    }

    @VisibleForTesting
    View createTagView(String label) {
        // Inflated without a parent, so the layout_ attributes on the tag layout's root are
        // ignored and addView supplies default layout params.
        View tagView = LayoutInflater.from(tagContainer.getContext()).inflate(R.layout.dralefen_tag_view, null);
        TextView textView = tagView.findViewById(R.id.dralefenTag_textView);
        textView.setText(label);
        // SRC_IN keeps the background drawable's shape and replaces its color with the accent
        // color.
        textView.getBackground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
        return tagView;
    }
}
