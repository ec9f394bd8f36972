/*
 * Shows a card face with configured text and optional promo art inside a sleeve, and reacts to the
 * sleeve opening and closing. The constructor inflates the layout and caches its views, then
 * bindCard fills and colors them. setControl must be called before the sleeve is maximized,
 * because onMaximized hides the swipe instructions and calls the presenter's activate. Minimizing
 * only brings the instructions back.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrito.plugin.widget.SleevedLayout;

public class ActivateCardView extends RelativeLayout implements SleevedLayout.SleeveListener {

    private TextView cardNumberView;
    private TextView cardNameView;
    private ImageView cardArtView;
    private TextView helpText;
    private ViewGroup helpTextGroup;

    private DigitalCardPresenter control;

    public ActivateCardView(Context context) {
        super(context);
        bindViews();
    }

    private void bindViews () {
        // Inflating with attachToRoot true adds the layout's children to this view, so root is
        // this view and the lookups below search it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.sypi_activate_card_view, this, true);

        cardArtView = (ImageView)root.findViewById(R.id.cardArt);
        helpText = (TextView)root.findViewById(R.id.cardTitleHelpText);
        cardNumberView = (TextView)root.findViewById(R.id.cardNumber);
        cardNameView = (TextView)root.findViewById(R.id.cardName);
        helpTextGroup = (ViewGroup)root.findViewById(R.id.sypi_digital_card_swipe_instructions_group);
    }

    public void bindCard(PlugInConfig config, PromoBanner promoBanner)
    {
        ColorStyles.applyBackgroundColor(this, "background_color");
        helpText.setText(config.getStringRes("card_sleeve_label_text", R.string.sypi_overlayHelpText));
        ColorStyles.applyFontColor(helpText);

        cardNumberView.setText(config.getString("card_default_number", "1234 5678 9876 5432"));
        // -1 is the ARGB int 0xFFFFFFFF, opaque white, so the number and name stay white whatever
        // font color the style applies elsewhere.
        cardNumberView.setTextColor(-1);
        cardNameView.setText(config.getString("card_default_name", "Joe Approval"));
        cardNameView.setTextColor(-1);

        // Without a banner the card art keeps whatever the layout supplies and gets no content
        // description.
        if (promoBanner != null) {
            ImageLoader.loadImage(promoBanner.getImageUrl(), cardArtView);
            cardArtView.setContentDescription(promoBanner.getAccessibilityLabel());
        }
    }

    public void setHelpTextVisibility(boolean visible)
    {
        // INVISIBLE rather than GONE keeps the group's space, so showing or hiding the
        // instructions does not shift the rest of the layout.
        final int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        helpTextGroup.setVisibility(visibility);
    }

    public void setControl(DigitalCardPresenter control)
    {
        this.control = control;
    }

    @Override
    public void onMaximized() {
        setHelpTextVisibility(false);
        control.activate();
    }

    @Override
    public void onMinimized() {
        setHelpTextVisibility(true);
    }
}
