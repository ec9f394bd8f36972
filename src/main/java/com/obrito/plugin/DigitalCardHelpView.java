/*
 * Help screen that shows configured text and a single button whose click hands control back to the
 * status presenter through continueFlow. The presenter is fixed at construction, before the views
 * are inflated. bindText must be called afterwards to fill the text, the button label and the
 * button colors from config.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public class DigitalCardHelpView extends FrameLayout {

    TextView helpText;
    AppCompatButton closeButton;
    CardStatusPresenter listener;

    public DigitalCardHelpView(Context context, CardStatusPresenter listener)
    {
        super(context);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.sypi_digital_card_help_screen, this, true);
        helpText = (TextView)root.findViewById(R.id.sypi_digital_card_help_tv);
        closeButton = (AppCompatButton)root.findViewById(R.id.sypi_digital_card_help_confirmation_bn);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.continueFlow();
            }
        });
    }

    public void bindText(PlugInConfig config) {
        // Both texts are read from config with no built-in fallback passed, unlike the defaults
        // the card views supply.
        helpText.setText(config.getString("digital_card_help_screen_text"));
        closeButton.setText(config.getString("digital_card_help_screen_close_button_text"));
        ColorStyles.applyButtonColors(closeButton,
                "digital_card_help_screen_close_button_color",
                "digital_card_help_screen_close_button_text_color");
    }
}
