/*
 * Renders the digital card: a sleeve with swipe instructions, card art, support and info controls,
 * and card details with an optional barcode. setCard and setPartnerId must come before bindCard,
 * which applies config text and colors and then fills the details from the card. With no card,
 * only the config defaults are shown. Clicks and the sleeve being maximized are forwarded to the
 * DigitalCardControl set by setControl, and the card and partner ID are kept across instance-state
 * save and restore.
 */
package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrito.plugin.digitalcard.models.DigitalCard;
import com.obrito.plugin.widget.BarcodePagerView;
import com.obrito.plugin.widget.SleevedLayout;

public class DigitalCardView extends RelativeLayout implements SleevedLayout.SleeveListener {

    public interface DigitalCardControl
    {
        void onSupportClicked();
        void onInfoClicked();
        void onHelpDismissed();
    }

    private TextView cardNumberView;
    private TextView cardNameView;
    private TextView accountNameView;
    private TextView accountNumberLabel;
    private TextView detailedNumberView;
    private TextView expirationView;
    private TextView cvvView;
    private TextView helpTitle;
    private TextView rewardsView;

    private ImageView cardArtView;
    private BarcodePagerView barcodeView;
    private TextView helpLabel;
    private TextView supportLabel;
    private TextView supportButton;
    private ViewGroup swipeInstructionsGroup;

    private DigitalCard card = null;
    /**
     * When null or empty, the rewards line is hidden and the barcode view receives this null or
     * empty value as the partner ID.
     */
    private String partnerId = null;

    private DigitalCardControl control;
    private ImageView infoButton;

    public DigitalCardView(Context context) {
        super(context);
        bindViews();
    }

    /**
     * Checks for a missing control, so support clicks before setControl are ignored.
     */
    private View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (control != null) {
                control.onSupportClicked();
            }
        }
    };

    private void bindViews () {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.sypi_digital_card_view, this, true);

        cardArtView = (ImageView)root.findViewById(R.id.cardArt);
        barcodeView = (BarcodePagerView)root.findViewById(R.id.barcodePagerView);
        cardNumberView = (TextView)root.findViewById(R.id.cardNumber);
        cardNameView = (TextView)root.findViewById(R.id.cardName);
        helpLabel = (TextView)root.findViewById(R.id.helpLabel);
        accountNameView = (TextView)root.findViewById(R.id.cardAccountName);
        accountNumberLabel = root.findViewById(R.id.cardAccNumber);
        detailedNumberView = (TextView)root.findViewById(R.id.detailedNumber);
        rewardsView = (TextView)root.findViewById(R.id.rewardsNumber);
        expirationView = (TextView)root.findViewById(R.id.expirationDate);
        cvvView = (TextView)root.findViewById(R.id.cvvDetail);
        helpTitle = (TextView)root.findViewById(R.id.cardTitleHelpText);
        infoButton = root.findViewById(R.id.sypi_digital_card_info_button);
        supportLabel = root.findViewById(R.id.sypi_digital_card_customer_support_label);
        supportButton = root.findViewById(R.id.sypi_digital_card_customer_support_button);
        swipeInstructionsGroup = (ViewGroup)root.findViewById(R.id.sypi_digital_card_swipe_instructions_group);

        supportButton.setOnClickListener(supportClickListener);
        infoButton.setOnClickListener(infoClickListener);
    }

    private OnClickListener infoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            control.onInfoClicked();
        }
    };

    public void bindCard(PlugInConfig config, PromoBanner promoBanner)
    {
        ColorStyles.applyBackgroundColor(this, "background_color");
        helpTitle.setText(config.getStringRes("card_sleeve_label_text", R.string.sypi_overlayHelpText));
        ColorStyles.applyFontColor(helpTitle);

        helpLabel.setText(config.getStringRes("digital_card_pos_instructions", R.string.sypi_helpScanLabel));
        ColorStyles.applyFontColor(helpLabel);

        cardNumberView.setText(config.getString("card_default_number", "1234 5678 9876 5432"));
        // -1 is opaque white as an ARGB int.
        cardNumberView.setTextColor(-1);
        cardNameView.setText(config.getString("card_default_name", "Joe Approval"));
        cardNameView.setTextColor(-1);

        supportLabel.setText(config.getStringRes("digital_card_customer_support_label_text", R.string.sypi_customer_support_label));
        supportButton.setText(config.getStringRes("digital_card_cs_phone_number_link_text", R.string.sypi_customer_support_button));

        ColorStyles.applyFontColor(supportButton, "digital_card_cs_phone_number_link_color");

        ColorStyles.applyFontColor(detailedNumberView);
        ColorStyles.applyFontColor(expirationView);
        ColorStyles.applyFontColor(cvvView);
        ColorStyles.applyFontColor(rewardsView);

        if (promoBanner != null) {
            ImageLoader.loadImage(promoBanner.getImageUrl(), cardArtView);
            cardArtView.setContentDescription(promoBanner.getAccessibilityLabel());
        }

        // Clears any barcode from an earlier binding; updateBarcode shows a new one only if it can
        // build a value.
        barcodeView.reset();

        // Runs after the defaults above, so a bound card overwrites the default number and name.
        bindCardDetails(config);

        String infoIconUrl = config.getString("digital_card_info_icon");
        if (!TextUtils.isEmpty(infoIconUrl)) {
            ImageLoader.loadImage(infoIconUrl, infoButton);
        } else {
            infoButton.setImageResource(R.drawable.sypi_icon_info);
        }

        // The tint is applied whether the icon came from a URL or from the bundled drawable.
        infoButton.setColorFilter(ColorStyles.getButtonColor("digital_card_info_icon_color"));
    }

    /**
     * Fills the names, number and CVV from the card, then the labels that depend on the last four
     * digits and the expiration date, and finally the barcode.
     */
    private void bindCardDetails(PlugInConfig config) {
        if (card == null) {
            return;
        }

        cardNameView.setText(card.getFullName());
        accountNameView.setText(card.getFullName());

        String number = card.getAccountNumber();
        cardNumberView.setText(number);

        String cardPrefix = config.getString("digital_card_account_number_label_text", "Card:");
        // With the default prefix and number 12345678, this reads Card: 12345678.
        detailedNumberView.setText(String.format("%s %s", cardPrefix, number));

        String cvvPrefix = config.getString("digital_card_cvv_label_text", "CVV:");
        cvvView.setText(String.format("%s %s", cvvPrefix, card.getCvv()));

        // If any step here throws, the rest of this block is skipped. A number shorter than four
        // characters makes substring throw, which leaves the ending-in label, expiration, rewards
        // line and barcode as they were.
        try {
            String prefix = config.getString("digital_card_ending_in_label_text", "Card ending in");
            // For 12345678 this takes indexes 4 to 8, giving 5678.
            String lastFour = number.substring(number.length() - 4, number.length());
            String accountNumberLabelString = String.format("%s %s", prefix, lastFour);
            accountNumberLabel.setText(accountNumberLabelString);

            String expPrefix = config.getString("digital_card_expiration_date_label_text", "Expiration:");
            expirationView.setText(String.format("%s %s", expPrefix, card.getExpirationDate()));

            // The rewards line shows only with a non-empty partner ID, so that ID must be set
            // before bindCard.
            if (!TextUtils.isEmpty(partnerId)) {
                rewardsView.setText(String.format("Rewards: %s", partnerId));
                rewardsView.setVisibility(VISIBLE);
            } else {
                rewardsView.setVisibility(GONE);
            }

            updateBarcode();

        } catch (Exception e) {
        }
    }

    /**
     * Hides the barcode first, so every early return leaves it hidden; it becomes visible only
     * once a value is built.
     */
    private void updateBarcode() {
        if (card == null) {
            return;
        }
        barcodeView.setVisibility(GONE);

        // Reads the shared config instance rather than one passed in, with NUM as the default
        // pattern and no default type.
        PlugInConfig config = PlugInConfig.getInstance();
        String pattern = config.getString("digital_card_barcode_pattern", "NUM");
        String barcodeType = config.getString("digital_card_barcode_type");

        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(barcodeType) || "none".equalsIgnoreCase(barcodeType)) {
            // no barcode pattern or no barcode type specified, keep the barcode area hidden
            return;
        }

        String barcodeValue = buildBarcodeValue(card, pattern);

        if (barcodeValue == null) {
            return;
        }

        barcodeView.setVisibility(VISIBLE);
        barcodeView.showBarcode(barcodeValue, barcodeType, partnerId, barcodeType);
    }

    /**
     * Substitutes card fields into the pattern's NUM, EXP and CVV placeholders by plain text
     * replacement. For example, pattern NUM-EXP with number 12345678 and expiration 1225 gives
     * 12345678-1225. Returns null only when both the number and the expiration are empty; when
     * only the number is empty, the pattern comes back unchanged.
     */
    public static String buildBarcodeValue(DigitalCard card, String pattern) {
        String value = pattern;
        String number = card.getAccountNumber();
        String exp = card.getExpirationDate();
        String cvv = card.getCvv();

        if (TextUtils.isEmpty(number) && TextUtils.isEmpty(exp)) {
            // we have no data at all, return null
            return null;
        }

        // every placeholder is only substituted when there is an account number
        if (!TextUtils.isEmpty(number)) {
            value = value.replace("NUM", number);
        }

        if (!TextUtils.isEmpty(number)) {
            value = value.replace("EXP", exp);
        }

        if (!TextUtils.isEmpty(number)) {
            value = value.replace("CVV", cvv);
        }

        return value;
    }


    public void setCard(DigitalCard card)
    {
        this.card = card;
    }

    public void setPartnerId(String mPartnerId) {
        this.partnerId = mPartnerId;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable("saved_instance", superState);
        // Saves the view's own state under one key next to the card and partner ID, so restore can
        // unwrap all three from the same Bundle.
        bundle.putSerializable("sypi.currentCardKey", card);
        bundle.putString("sypi.partnerIdKey", partnerId);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle did not come from onSaveInstanceState above, so it goes
        // straight to the superclass.
        if(!(state instanceof Bundle)){
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle=(Bundle)state;
        // Restoring only sets the fields. The views are not rebound here, so showing the restored
        // card needs another bindCard.
        card = (DigitalCard) bundle.getSerializable("sypi.currentCardKey");
        partnerId = bundle.getString("sypi.partnerIdKey");
        Parcelable superState=bundle.getParcelable("saved_instance");
        super.onRestoreInstanceState(superState);
    }

    public void setHelpTextVisibility(boolean visible)
    {
        // GONE, unlike the INVISIBLE used by ActivateCardView, removes the group from the layout
        // entirely.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        swipeInstructionsGroup.setVisibility(visibility);
    }

    public void setControl(DigitalCardControl control)
    {
        this.control = control;
    }

    @Override
    public void onMaximized() {
        setHelpTextVisibility(false);
        control.onHelpDismissed();
    }

    @Override
    public void onMinimized() {
        setHelpTextVisibility(true);
    }
}
