/*
 * Shows one offer's details: image, title, expiry, descriptions, an optional product link, an
 * optional coupon button and a list of physical stores with call and directions buttons. initViews
 * inflates the layout once and routes clicks to an OfferDetailPage listener, and applyTheme sets
 * colors and the code button text from config. bind fills the views from an Offer,
 * applySupplementalData decides the coupon button and image description, and bindStores builds one
 * row per matching store. Clicks do nothing until setListener has supplied a listener.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welsavel.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.model.Store;

import java.text.DateFormat;

/**
 * Lint's ViewConstructor warning is suppressed because the only constructor takes a Context, so
 * the view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class OfferDetailsView extends RelativeLayout {

    /**
     * Null until setListener; every click handler checks it before calling.
     */
    private OfferDetailPage listener = null;
    private ImageView offerImage;
    private TextView titleText;
    private TextView expirationText;
    private TextView descriptionText;
    private TextView longDescriptionText;
    private TextView productUrlText;
    private AppCompatButton codeButton;
    private LinearLayout storesLayout;

    public OfferDetailsView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_offer_details, this, true);
        offerImage = findViewById(R.id.sypi_offer_details_image);
        titleText = findViewById(R.id.sypi_offer_details_text_title);
        expirationText = findViewById(R.id.sypi_offer_details_text_expiration);
        descriptionText = findViewById(R.id.sypi_offer_details_text_description);
        longDescriptionText = findViewById(R.id.sypi_offer_details_long_descr);
        codeButton = findViewById(R.id.sypi_offer_details_button_code);
        storesLayout = findViewById(R.id.sypi_offer_details_layout_stores);
        productUrlText = findViewById(R.id.offerProductUrl);
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openOffer();
                }
            }
        });
        productUrlText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openProductUrl();
                }
            }
        });
        // Tapping the image opens the same product URL as the link text.
        offerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openProductUrl();
                }
            }
        });
    }

    /**
     * Must run after initViews has found the views; the code button text comes only from config,
     * because bind does not set it.
     */
    void applyTheme(ScriptManager plugIn) {
        ColorStyles.applyFontColor(titleText, "font_color");
        ColorStyles.applyFontColor(expirationText, "font_color");
        ColorStyles.applyFontColor(descriptionText, "font_color");
        ColorStyles.applyFontColor(longDescriptionText, "font_color");
        ColorStyles.applyButtonColors(codeButton, "button_color", "button_font_color");
        ColorStyles.applyLinkColor(productUrlText, "offer_external_ui_color");
        PlugInConfig config = plugIn.getConfig();
        String codeButtonText = config.getString("offers_code_button_text");
        codeButton.setText(codeButtonText);
    }

    void setListener(OfferDetailPage listener) {
        this.listener = listener;
    }

    /**
     * The link is shown only when both the product URL and the link text are non-empty.
     */
    private boolean isLinkAvailable(Offer offer) {
        return (offer != null) && (!TextUtils.isEmpty(offer.getProductUrl())) && (!TextUtils.isEmpty(offer.getLinkText()));
    }

    /**
     * offer is dereferenced directly, so it must be non-null.
     */
    void bind(ScriptManager plugIn, Offer offer) {
        Context context = getContext();
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        String name = offer.getName();
        // The stop time is multiplied by 1000L before being formatted, so a value of 86400 becomes
        // 86400000 for the DateFormat. A stop time of 0 gives a null expiration, which hides the
        // expiry line.
        long time = (offer.getStopTime() * 1000L);
        String expiration = (time == 0) ? null : String.format(context.getString(R.string.sypi_offers_valid_until_x), dateFormat.format(time));
        String unscaledImgId = offer.getUnscaledImgId();
        // The image is loaded only when an id is present; otherwise the image view is left as it
        // was.
        if (!TextUtils.isEmpty(unscaledImgId)) {
            String imageUrl = ImageLoader.buildImageUrl(unscaledImgId);
            ImageLoader.loadImage(imageUrl, offerImage);
        }
        titleText.setText(name);
        if (TextUtils.isEmpty(expiration)) {
            expirationText.setVisibility(GONE);
        } else {
            expirationText.setVisibility(VISIBLE);
            expirationText.setText(expiration);
        }
        descriptionText.setText(offer.getShortDescription());
        longDescriptionText.setText(offer.getLongDescription());
        if (isLinkAvailable(offer)) {
            productUrlText.setVisibility(VISIBLE);
            productUrlText.setText(offer.getLinkText());
        } else {
            productUrlText.setVisibility(GONE);
        }
        applySupplementalData(offer);
        JsonArray piArray = offer.getPiArray();
        bindStores(plugIn, piArray);
    }

    /**
     * If the supplemental data is not a JSON object, the coupon button and the image description
     * are left unchanged. enableCoupon is compared case-insensitively with "true", so "TRUE" shows
     * the button and any other value, including a missing key read as empty, hides it.
     */
    private void applySupplementalData(Offer offer) {
        JsonElement jSupp = JsonTool.dictionaryToJsonElement(offer.getSupplementalData());
        if (jSupp != null && jSupp.isJsonObject()) {
            JsonObject oSupp = jSupp.getAsJsonObject();
            String enableCoupon = JsonTool.getStringOrEmpty(oSupp, "enableCoupon");
            String accessibilityLabel = JsonTool.getStringOrEmpty(oSupp, "accessibility_label");
            offerImage.setContentDescription(accessibilityLabel);
            if ("true".equalsIgnoreCase(enableCoupon)) {
                codeButton.setVisibility(VISIBLE);
            } else {
                codeButton.setVisibility(GONE);
            }
        }
    }

    /**
     * A null array hides both the stores section and its divider. Otherwise the old rows are
     * removed first, so binding again does not duplicate them.
     */
    private void bindStores(final ScriptManager plugIn, JsonArray storePIArray) {
        if (storePIArray == null) {
            findViewById(R.id.sypi_offer_details_layout_stores_divider).setVisibility(GONE);
            storesLayout.setVisibility(GONE);
            return;
        }
        OffersManager acct = plugIn.getOffersManager();
        PlugInConfig config = plugIn.getConfig();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        storesLayout.removeAllViews();
        findViewById(R.id.sypi_offer_details_layout_stores_divider).setVisibility(VISIBLE);
        storesLayout.setVisibility(VISIBLE);
        // Counts the rows added. A divider is added at the start of every element once at least
        // one row exists.
        int validStores = 0;
        for (JsonElement jPi : storePIArray) {
            if (validStores > 0) {
                storesLayout.addView(inflater.inflate(R.layout.sypi_divider_horizontal, storesLayout, false));
            }
            // Elements that are not JSON objects are skipped.
            if (jPi.isJsonObject()) {
                JsonObject oPi = (JsonObject) jPi;
                // store_id defaults to 0L and is looked up in the offers manager's store map; ids
                // with no entry are skipped.
                final long storeId = JsonTool.getLong(oPi, "store_id", 0L);
                final Store store = acct.getStoresMap().get(storeId);
                if (store == null) {
                    continue;
                }
                String storeZip = store.get("store_zipcode").getAsString();
                // Stores whose zipcode is "online" are left out of the physical store list.
                if (storeZip.equals("online")) {
                    continue;
                }
                // dist is divided by 100.0: 1234 becomes 12.34 and 500 becomes 5.0, as later shown
                // by String.valueOf.
                double storeDistance = JsonTool.getInt(oPi, "dist", 0) / 100.0;
                final String streetAddr = store.get("store_street_addr").getAsString();
                final String cityStateZip;
                // Formatted as "<city>, <state> <zip>" and also passed to openDirections.
                cityStateZip = store.get("store_city").getAsString()
                        + ", "
                        + store.get("store_state").getAsString()
                        + " "
                        + storeZip;

                View viewStore = inflater.inflate(R.layout.sypi_offer_details_store, storesLayout, false);
                TextView storeTitleText = viewStore.findViewById(R.id.sypi_offer_details_store_text_title);
                TextView storeAddressText = viewStore.findViewById(R.id.sypi_offer_details_store_text_address);
                TextView storeCityText = viewStore.findViewById(R.id.sypi_offer_details_store_text_city);
                TextView storeDistanceText = viewStore.findViewById(R.id.sypi_offer_details_store_text_distance);
                TextView storeDistanceUnitsText = viewStore.findViewById(R.id.sypi_offer_details_store_text_distance_units);
                AppCompatButton storeCallBtn = viewStore.findViewById(R.id.sypi_offer_details_store_button_call);
                AppCompatButton storeDirectionsBtn = viewStore.findViewById(R.id.sypi_offer_details_store_button_directions);
                ColorStyles.applyFontColor(storeTitleText, "font_color");
                ColorStyles.applyFontColor(storeAddressText, "font_color");
                ColorStyles.applyFontColor(storeCityText, "font_color");
                ColorStyles.applyFontColor(storeDistanceText, "font_color");
                ColorStyles.applyFontColor(storeDistanceUnitsText, "font_color");
                ColorStyles.applySecondaryButtonColors(storeCallBtn, "offer_callstore_button_color", "offer_callstore_button_text_color");
                ColorStyles.applySecondaryButtonColors(storeDirectionsBtn, "offer_getdirections_button_color", "offer_getdirections_button_text_color");

                String storeTitle = store.get("store_name").getAsString();
                storeTitleText.setText(storeTitle);
                storeAddressText.setText(streetAddr);
                storeCityText.setText(cityStateZip);
                storeDistanceText.setText(String.valueOf(storeDistance));
                storeCallBtn.setText(config.getStringRes("offer_callstore_button_text", R.string.sypi_call_store));
                storeCallBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The phone number is read from the store when the button is tapped,
                            // not when the row is built.
                            String phoneNumber = store.get("store_phone").getAsString();
                            listener.trackAction(phoneNumber, storeId);
                        }
                    }
                });
                storeDirectionsBtn.setText(config.getStringRes("offer_getdirections_button_text", R.string.sypi_get_directions));
                storeDirectionsBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.openDirections(streetAddr, cityStateZip, storeId);
                        }
                    }
                });
                storesLayout.addView(viewStore);
                validStores++;
            }
        }
        // If every element was skipped, the section is hidden so no empty header is left.
        if (validStores == 0) {
            findViewById(R.id.sypi_offer_details_layout_stores_divider).setVisibility(GONE);
            storesLayout.setVisibility(GONE);
        }
    }
}
