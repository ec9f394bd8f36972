/*
 * Shows a search that failed: an image loaded on demand, an error icon tinted with the theme's
 * error colour, and a clickable container. bind tags the container with the failed search's id so
 * a click handler can tell which search was tapped. It also tags the image view with the model's
 * id so that late image loads can be matched to the right row. Clicks go through onClick to a
 * listener that is held only weakly.
 */
package it.dralefen.sdk.internal;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;

import java.lang.ref.WeakReference;

class DralefenSearchHistoryViewHolder_Error extends DralefenSearchHistoryViewHolder_Base implements View.OnClickListener {

    private ImageView errorIcon, imageView;
    private TextView titleText, detailText;
    ViewGroup container;

    /**
     * The listener is held weakly, so this holder does not keep it alive; once it is collected,
     * clicks do nothing.
     */
    private final WeakReference<View.OnClickListener> listenerRef;

    DralefenSearchHistoryViewHolder_Error(View itemView, View.OnClickListener listener) {
        super(itemView);

        listenerRef = new WeakReference<>(listener);

        errorIcon = itemView.findViewById(R.id.dralefenSearchHistoryListItemError_imageView_errorIcon);
        imageView = itemView.findViewById(R.id.dralefenSearchHistoryListItemError_imageView);
        detailText = itemView.findViewById(R.id.dralefenSearchHistoryListItemError_textView_detail);
        titleText = itemView.findViewById(R.id.dralefenSearchHistoryListItemError_textView_title);
        container = itemView.findViewById(R.id.dralefenSearchHistoryListItemError_viewGroup_container);
    }

    @Override
    void bind(DralefenSearchHistoryModel_Base model) {
        if (model instanceof DralefenSearchHistoryModel_Error) {
            DralefenSearchHistoryModel_Error errorModel = (DralefenSearchHistoryModel_Error) model;
            // When the model carries no search, the tag is null, so a click on that row hands over
            // a container whose tag is null.
            container.setTag(errorModel.getSearch() != null ? errorModel.getSearch().getId() : null);
            container.setOnClickListener(this);

            // Holders are rebound to other models, so this tag records which model the image view
            // currently belongs to.
            imageView.setTag(errorModel.getId());

            errorModel.loadImage(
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

            // SRC_IN paints the error colour over the background while keeping the background's
            // shape.
            errorIcon.getBackground().setColorFilter(theme.getGlobalErrorColor().intValue(), PorterDuff.Mode.SRC_IN);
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
