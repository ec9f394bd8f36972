/*
 * Shows the confirmation step of adding a bank account: read-only routing, account and nickname
 * values with their labels, an authorization text, and Edit and Confirm buttons. populate styles
 * the widgets and fills labels from the config, setAccount fills in the values, and both buttons
 * forward to the AddBankPresenter set by setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Add Bank step 2 view widget
 */

public final class AddBankStep2View extends RelativeLayout {

    private TextView stepText;

    private TextView confirmationText;
    private TextView routingLabel;
    private TextView accountLabel;
    private TextView nicknameLabel;
    private TextView routingText;
    private TextView accountText;
    private TextView nicknameText;
    private TextView authorizationText;

    private AppCompatButton editButton;
    private AppCompatButton confirmButton;

    /**
     * Null until setListener; button clicks before then are ignored.
     */
    private AddBankPresenter listener;

    public AddBankStep2View(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_payment_addbank_step2, this, true);

        stepText = findViewById(R.id.sypi_payment_addbank_step2_text_step2);

        confirmationText = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_confirmation);
        routingLabel = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_routing_label);
        routingText = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_routing);
        accountLabel = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_account_label);
        accountText = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_account);
        nicknameLabel = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_nickname_label);
        nicknameText = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_nickname);
        authorizationText = (TextView)findViewById(R.id.sypi_payment_addbank_step2_text_authorization);

        editButton = (AppCompatButton)findViewById(R.id.sypi_payment_addbank_step2_button_edit);
        confirmButton = (AppCompatButton)findViewById(R.id.sypi_payment_addbank_step2_button_confirm);

        editButton.setOnClickListener(editClickListener);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    public void setListener(AddBankPresenter listener) {
        this.listener = listener;
    }

    /**
     * Label texts and colors come from the config while the values come from setAccount, so both
     * calls are needed before the screen is complete.
     */
    public void populate(ScriptManager scriptManager) {
        ColorStyles.applyBackgroundColor((View) stepText, "background_color_subnav");
        ColorStyles.applyFontColor(stepText, "font_color_subnav");

        ColorStyles.applyFontColor(confirmationText, "font_color");
        ColorStyles.applyFontColor(routingLabel, "font_color");
        ColorStyles.applyFontColor(routingText, "font_color");
        ColorStyles.applyFontColor(accountLabel, "font_color");
        ColorStyles.applyFontColor(accountText, "font_color");
        ColorStyles.applyFontColor(nicknameLabel, "font_color");
        ColorStyles.applyFontColor(nicknameText, "font_color");
        ColorStyles.applyFontColor(authorizationText, "font_color");

        ColorStyles.applySecondaryButtonColors(editButton, "addbank_edit_button_color", "addbank_edit_button_text_color");
        ColorStyles.applyButtonColors(confirmButton, "addbank_confirm_button_color", "addbank_confirm_button_text_color");

        PlugInConfig appConfig = scriptManager.getConfig();
        stepText.setText(appConfig.getString("addbank_sourcestep2_label_text"));
        confirmationText.setText(appConfig.getString("addbank_bankconf_label_text"));
        routingLabel.setText(appConfig.getString("addbank_routingnum_label_text"));
        accountLabel.setText(appConfig.getString("addbank_actnum_label_text"));
        nicknameLabel.setText(appConfig.getString("addbank_actnickname_label_text"));
        authorizationText.setText(appConfig.getString("addbank_auth_label_text"));
        editButton.setText(appConfig.getStringRes("addbank_edit_button_text", R.string.sypi_edit));
        confirmButton.setText(appConfig.getStringRes("addbank_confirm_button_text", R.string.sypi_confirm));
    }

    /**
     * model must not be null, since its getters are called without a check. The routing text shows
     * getName, the same getter AddBankStep1View uses for its routing field.
     */
    public void setAccount(BankAccount2 model) {
        accountText.setText(model.getNumber());
        routingText.setText(model.getName());
        String nickname = model.getHolderName();
        nicknameText.setText(nickname);

        // A null or empty nickname hides both label and value. Both branches set visibility so
        // that reusing the view restores them, for example hidden for "" and then shown again for
        // "Home".
        if (nickname == null || nickname.isEmpty()) {
            nicknameLabel.setVisibility(GONE);
            nicknameText.setVisibility(GONE);
        }
        else {
            nicknameLabel.setVisibility(VISIBLE);
            nicknameText.setVisibility(VISIBLE);
        }
    }

    /**
     * The Edit button calls onNext on the presenter; there is no separate edit callback.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNext();
            }
        }
    };

    /**
     * Confirm calls submit on the same presenter.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.submit();
            }
        }
    };
}
