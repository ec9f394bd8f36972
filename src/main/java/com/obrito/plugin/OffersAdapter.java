/*
 * Shows offers in a RecyclerView, one inflated row per offer with an image, a title, an expiration
 * line and a short description. setOffers copies a new list into the held list and refreshes all
 * rows. onBindViewHolder fills each row from the offer at the holder's adapter position, loads the
 * image through ImageLoader, and sends row clicks to the registered OfferClickListener. The held
 * list is changed in place, and getItemCount and the click handler lock on it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.Offer;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    private final Context context;
    private final String validUntilFormat;
    /**
     * Never reassigned in this class: setOffers changes its contents in place, which lets it serve
     * as the lock object.
     */
    private List<Offer> offers = new ArrayList<>();
    private OfferClickListener listener;

    public OffersAdapter(@NonNull Context context) {
        this.context = context;
        // The format string is read once; onBindViewHolder puts a formatted date into it.
        this.validUntilFormat = context.getString(R.string.sypi_offers_valid_until_x);
    }

    public void setOffers(List<Offer> offers) {
        // A null list is ignored and the current offers stay; an empty list clears them.
        if (offers == null) {
            return;
        }
        synchronized (this.offers) {
            this.offers.clear();
            this.offers.addAll(offers);
        }
        notifyDataSetChanged();
    }

    public void setOnOfferClickListener(OfferClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sypi_offers_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        if (this.offers == null || this.offers.isEmpty()) {
            return;
        }

        // The click handler captures this adapter position and looks the offer up again when the
        // row is clicked.
        int adapterPosition = holder.getAdapterPosition();
        final Offer offer = this.offers.get(adapterPosition);
        final DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
        final String expiration;
        // The stop time is multiplied by 1000 before it is passed to Date, which takes
        // milliseconds, so it is read as seconds; for example, 1000 becomes 1,000,000 ms.
        final long offerExpirationMillis = offer.getStopTime() * 1000L;

        // A stop time of 0 shows no expiration line.
        if (offerExpirationMillis == 0) {
            expiration = null;
        } else {
            // The date is formatted in the device's date format for this context and then inserted
            // into validUntilFormat.
            expiration = String.format(this.validUntilFormat, dateFormatter.format(new Date(offerExpirationMillis)));
        }

        if (TextUtils.isEmpty(expiration)) {
            holder.expiration.setVisibility(View.GONE);
        } else {
            holder.expiration.setVisibility(View.VISIBLE);
            holder.expiration.setText(expiration);
        }

        String offerImg = offer.getUnscaledImgId();
        // Rows without an image id hide the image view and load nothing.
        if (TextUtils.isEmpty(offerImg)) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(ImageLoader.buildImageUrl(offerImg), holder.image);
        }
        holder.title.setText(offer.getName());
        holder.description.setText(offer.getShortDescription());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Offer clickedOffer;
                // The offer is read at click time, so if the list changed after binding, the click
                // goes to whatever offer now sits at that index.
                synchronized (offers) {
                    clickedOffer = offers.get(adapterPosition);
                }
                if (listener != null) {
                    listener.showOffer(clickedOffer);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        synchronized (this.offers) {
            return this.offers.size();
        }
    }

    /**
     * Looks up the row's four child views once per holder and applies the font color style to the
     * three text views.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView expiration;
        public TextView description;

        public OfferViewHolder(final View parent) {
            super(parent);

            this.image = parent.findViewById(R.id.sypi_offers_offer_image);
            this.title = parent.findViewById(R.id.sypi_offers_offer_text_title);
            this.expiration = parent.findViewById(R.id.sypi_offers_offer_text_expiration);
            this.description = parent.findViewById(R.id.sypi_offers_offer_text_description);

            ColorStyles.applyFontColor(title, "font_color");
            ColorStyles.applyFontColor(expiration, "font_color");
            ColorStyles.applyFontColor(description, "font_color");
        }
    }
}
