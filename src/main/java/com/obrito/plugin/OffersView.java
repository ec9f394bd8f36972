/*
 * Shows a list of offers in a RecyclerView, with a message in its place when the list is empty.
 * initViews creates the adapter and a vertical LinearLayoutManager once. applyTheme sets the
 * empty-list message from config, setFilter passes the click listener to the adapter, and
 * setOffers swaps in the data and toggles which of the two views is visible.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.plugin.model.Offer;

import java.util.List;

public class OffersView extends RelativeLayout {

    private RecyclerView offersList;
    private OffersAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView noOffersText;

    public OffersView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_offers, this, true);
        offersList = findViewById(R.id.sypi_offers);
        noOffersText = findViewById(R.id.noOffersText);

        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scroll.
        offersList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        offersList.setLayoutManager(layoutManager);
        offersList.setNestedScrollingEnabled(false);

        adapter = new OffersAdapter(getContext());
        offersList.setAdapter(adapter);
    }

    void applyTheme(ScriptManager plugIn) {
        PlugInConfig config = plugIn.getConfig();
        // "NoOffers" is used when config has no such key.
        String messageNoOffers = config.getString("offer_getoffers_error_message", "NoOffers");
        noOffersText.setText(messageNoOffers);
        ColorStyles.applyFontColor(noOffersText, "font_color");
    }

    void setFilter(OfferClickListener listener) {
        adapter.setOnOfferClickListener(listener);
    }

    /**
     * offers must be non-null. An empty list hides the list and shows the message; any other size
     * does the reverse. The adapter is set again after its data changes.
     */
    public void setOffers(List<Offer> offers) {
        int count = offers.size();
        adapter.setOffers(offers);
        offersList.setAdapter(adapter);
        if (count > 0) {
            noOffersText.setVisibility(GONE);
            offersList.setVisibility(VISIBLE);
        } else {
            offersList.setVisibility(GONE);
            noOffersText.setVisibility(VISIBLE);
        }
    }
}
