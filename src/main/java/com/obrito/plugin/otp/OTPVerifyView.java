/*
 * A vertical passcode-entry panel that inflates its child views (an input field inside a
 * WorkaroundTextInputLayout, verify and cancel buttons, and a resend link) and forwards their
 * events to one Control callback. The constructor wires the click listeners and the text watcher.
 * configureView then applies configured texts and colours and is also where the key listener gets
 * attached, so key events reach the Control only after configureView has run. Until setControl is
 * called, clicks and text changes are dropped and key events are left to the EditText. The
 * remaining methods let the owner read or set the code, cap its length, toggle the verify button
 * and show or hide the resend link.
 */
package com.obrito.plugin.otp;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.R;
import com.obrito.plugin.PlugInConfig;
import com.obrito.plugin.ColorStyles;
import com.obrito.plugin.widget.WorkaroundTextInputLayout;

public class OTPVerifyView extends LinearLayout {
    private AppCompatButton verifyButton;
    private AppCompatButton cancelButton;
    private TextView otpLabel;
    private WorkaroundTextInputLayout otpInputLayout;
    private EditText otpInput;
    private TextView resendLink;

    /**
     * Stays null until setControl, so every listener checks it before forwarding.
     */
    private Control control = null;


    /**
     * Callback contract for the owner of the panel; each method receives the raw arguments of the
     * Android listener it mirrors.
     */
    public interface Control {
        void onClickVerifyButton();
        void onClickCancelButton();
        void onClickResendButton();

        void afterTextChanged(Editable editable);
        void onTextChangedVerify(CharSequence sequence, int start, int before, int count);
        boolean onKeyVerify(View view, int keyCode, KeyEvent event);
    }

    private final OnClickListener verifyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control != null) {
                control.onClickVerifyButton();
            }
        }
    };

    private final OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control != null) {
                control.onClickCancelButton();
            }
        }
    };

    private final OnClickListener resendClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (control != null) {
                control.onClickResendButton();
            }
        }
    };

    /**
     * Attached in the constructor, so text written through setInputText also reaches
     * onTextChangedVerify and afterTextChanged; beforeTextChanged is deliberately not forwarded.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (control != null) {
                control.onTextChangedVerify(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (control != null) {
                control.afterTextChanged(editable);
            }
        }
    };

    /**
     * Returning false without a Control lets the EditText handle the key itself; with a Control,
     * its return value decides whether the event is consumed.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (control != null) {
                return control.onKeyVerify(view, keyCode, event);
            }
            return false;
        }
    };

    public OTPVerifyView(Context context) {
        this(context, null);
    }

    public OTPVerifyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OTPVerifyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated children become children of this view and the id
        // lookups below search this panel.
        View root = inflater.inflate(R.layout.sypi_one_time_passcode_verify_view, this, true);

        verifyButton = root.findViewById(R.id.btnVerify);
        cancelButton = root.findViewById(R.id.btnCancel);
        otpLabel = root.findViewById(R.id.otpLabel);
        resendLink = root.findViewById(R.id.otpResendLink);
        otpInputLayout = root.findViewById(R.id.otpInputLayout);
        otpInput = root.findViewById(R.id.otpInput);
        otpInput.addTextChangedListener(textWatcher);

        verifyButton.setOnClickListener(verifyClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        resendLink.setOnClickListener(resendClickListener);
    }

    /**
     * Each text is looked up by its config key, with the string resource as fallback. Calling it
     * again re-applies everything and replaces the key listener with the same instance.
     */
    public void configureView(PlugInConfig config) {
        ColorStyles.applyBackgroundColor(this, "background_color");

        otpLabel.setText(config.getStringRes("card_otpcode_label_text", R.string.sypi_optLabel));
        ColorStyles.applyFontColor(otpLabel);

        otpInput.setHint(config.getStringRes("card_otpcodeinput_label_text", R.string.sypi_enterCode));
        otpInput.setOnKeyListener(keyListener);

        resendLink.setText(config.getStringRes("card_otpcoderesend_link_text", R.string.sypi_resendLinkLabel));
        ColorStyles.applyLinkColor(resendLink, "card_otpcoderesend_link_text_color");

        verifyButton.setText(config.getStringRes("card_otpcodeverify_button_text", R.string.sypi_next));
        ColorStyles.applyButtonColors(verifyButton, "card_otpcodeverify_button_color", "card_otpcodeverify_button_text_color");

        cancelButton.setText(config.getStringRes("card_otpcodecancel_button_text", R.string.sypi_cancel));
        ColorStyles.applySecondaryButtonColors(cancelButton, "card_otpcodecancel_button_color", "card_otpcodecancel_button_text_color");
    }

    public void setIsResendLinkVisible(boolean visible) {
        // GONE also removes the link from layout, so the views below it move up rather than
        // leaving a blank gap.
        int visibility = visible ? VISIBLE : GONE;
        resendLink.setVisibility(visibility);
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public void setInputText(String text) {
        otpInput.setText(text);
    }

    /**
     * Returns the field's current contents, which is empty rather than null when nothing has been
     * typed.
     */
    public String getOtpInput() {
        return otpInput.getText().toString();
    }

    public WorkaroundTextInputLayout getOtpInputLayout() {
        return otpInputLayout;
    }

    public boolean isEnabledVerifyButton() {
        return verifyButton.isEnabled();
    }

    public void setEnabledVerifyButton(boolean value) {
        verifyButton.setEnabled(value);
    }

    public void setOtpInputMaxLength(int maxLength) {
        // setFilters replaces the whole filter array, so any other filter previously set on the
        // field is dropped; for example, maxLength 6 accepts a sixth typed character and rejects a
        // seventh.
        otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
