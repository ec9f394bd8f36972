/*
 * Inflates the login layout, styles every field, label and button from PlugInConfig, and forwards
 * all user actions to a single LoginScreen listener. Each anonymous listener field checks that
 * listener for null first, so the view works before setListener is called and after the listener
 * is cleared. The constructor runs in a set order: it looks up the views, themes them, binds
 * listeners, registers for ScriptManager events, and then sets up the fingerprint icon. The
 * fingerprint and remember checkboxes are coupled. Touches on the password field's right-hand
 * drawable are turned into fingerprint-icon clicks.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Layout that contains all the login screen views.
 */
public class LoginView extends FrameLayout implements PlugInEventListener {

    private ImageView bottomBanner;
    private TextView loginTitle;
    private TextView introText, disclaimerText, loginHelpText;
    private EditText usernameInput, passwordInput;
    private AppCompatCheckBox rememberCheckBox, fingerprintCheckBox;
    private AppCompatButton loginButton, registerButton, applyButton;
    /**
     * Null until setListener is called; every callback below checks it before use.
     */
    private LoginScreen listener = null;

    /**
     * Span for the terms link in the disclaimer. super.updateDrawState applies the standard link
     * styling, and the underline is then turned off.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            if (listener != null) {
                listener.onTermsClick(textView);
            }
        }
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    };

    /**
     * Works like termsSpan for the privacy link and routes to onPrivacyClick.
     */
    private ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            if (listener != null) {
                listener.onPrivacyClick(textView);
            }
        }
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    };

    /**
     * Attached to the fingerprint checkbox in applyTheme, not to the remember box. Checking
     * fingerprint checks and locks the remember box. Unchecking it unchecks and unlocks remember,
     * tells the listener, and removes the fingerprint icon from the password field. Only the
     * uncheck reaches the listener.
     */
    private final CompoundButton.OnCheckedChangeListener rememberListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            rememberCheckBox.setChecked(isChecked);
            rememberCheckBox.setEnabled(!isChecked);

            if (!isChecked) {
                if (listener != null) listener.onFingerprintToggled(isChecked);
                FingerprintHelper.disableFingerprintIcon(getContext(), passwordInput);
            }
        }
    };

    private final OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
           if (listener != null) listener.onLoginClick(view);
        }
    };

    private final OnClickListener registerClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onRegisterClick(view);
        }
    };

    private final OnClickListener applyClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onApplyClick(view);
        }
    };

    private final OnClickListener helpClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) listener.onLoginHelpClick();
        }
    };

    /**
     * Only onTextChanged is forwarded, with its arguments unchanged; the before and after hooks
     * are empty.
     */
    private final TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) listener.onUsernameChanged(s, start, before, count);
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) listener.onPasswordChanged(s, start, before, count);
        }
        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * With no listener the key is not consumed, so the EditText handles it normally.
     */
    private final OnKeyListener passwordKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (listener != null) {
                return listener.onPasswordKey(view, keyCode, keyEvent);
            }

            return false;
        }
    };

    // Detects taps on the fingerprint icon drawn at the right end of the password field
    private OnTouchListener passwordTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Index 2 of getCompoundDrawables is the right drawable, in Android's left, top,
            // right, bottom order.
            final int DRAWABLE_RIGHT = 2;

            Drawable drawableRight = passwordInput.getCompoundDrawables()[DRAWABLE_RIGHT];
            // Widens the hit box by 10 pixels on every side.
            int tolerance = 10; // pixels of extra tolerance

            int x = (int)event.getX();
            int y = (int)event.getY();
            int minX, maxX, minY, maxY;

            Rect bounds = drawableRight.getBounds();

            // The horizontal range runs from the drawable's left edge, taken as view width minus
            // drawable width, to the inner edge of the right padding, and both ends are widened by
            // the tolerance. For width 600, drawable 48 and right padding 16: minX = 600 - 48 - 10
            // = 542 and maxX = 600 - 16 + 10 = 594.
            minX = v.getWidth() - bounds.width() - tolerance;
            maxX = v.getWidth() - v.getPaddingRight() + tolerance;
            // The vertical range is the padded content height, widened the same way.
            minY = v.getPaddingTop() - tolerance;
            maxY = v.getHeight() - v.getPaddingBottom() + tolerance;

            // A hit is consumed even with no listener, so the field doesn't also react. A touch
            // outside the box returns false and the field handles it normally.
            if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                if (listener != null) listener.onFingerprintIconClick();
                return true;
            }

            return false;
        }
    };

    public LoginView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot true makes the inflated layout children of this FrameLayout, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.sypi_gen5login, this, true);

        bottomBanner = findViewById(R.id.bottomBanner);
        loginTitle = findViewById(R.id.loginText);
        introText = findViewById(R.id.introText);
        usernameInput = findViewById(R.id.usernameField);
        passwordInput = findViewById(R.id.passwordField);
        rememberCheckBox = findViewById(R.id.rememberCheckbox);
        fingerprintCheckBox = findViewById(R.id.fpCheckBox);
        loginButton = findViewById(R.id.loginButton);
        registerButton = findViewById(R.id.registerButton);
        applyButton = findViewById(R.id.applyButton);
        disclaimerText = findViewById(R.id.disclaimerText);
        loginHelpText = findViewById(R.id.loginHelp);

        // Theming runs before bindListeners; the checked-change listener on the fingerprint box is
        // set inside applyTheme.
        applyTheme(context);
        bindListeners();

        // Registers this view for ScriptManager events, which onEvent forwards to the listener as
        // banner events.
        ScriptManager.getInstance().addEventListener(this);

        // The fingerprint checkbox is made visible only when the device supports fingerprint;
        // isFingerprintChecked relies on this.
        if (FingerprintHelper.isFingerprintAvailable(context)) {
            fingerprintCheckBox.setVisibility(VISIBLE);
        }

        // The icon is enabled whether or not the checkbox became visible, and its touches go to
        // passwordTouchListener.
        FingerprintHelper.enableFingerprintIcon(getContext(), passwordInput, passwordTouchListener);
    }

    private void applyTheme(Context context) {
        PlugInConfig config = PlugInConfig.getInstance();

        ColorStyles.applyProgressBarTint(usernameInput, context);
        ColorStyles.applyFontColor(usernameInput, "font_color");
        usernameInput.setHint(config.getString("login_un_label_text"));

        ColorStyles.applyProgressBarTint(passwordInput, context);
        ColorStyles.applyFontColor(passwordInput, "font_color");
        passwordInput.setHint(config.getString("login_pw_label_text"));

        LoginManager.styleRememberMe(rememberCheckBox, config);

        FingerprintHelper.setupCheckBox(fingerprintCheckBox, config);
        // Because the listener is set after setupCheckBox, any check state set during setup
        // doesn't fire it.
        fingerprintCheckBox.setOnCheckedChangeListener(rememberListener);

        ColorStyles.applyFontColor(loginTitle, "font_color");
        loginTitle.setText(config.getString("login_title_label_text"));

        ColorStyles.applyFontColor(introText, "font_color");
        introText.setText(config.getString("login_header_label_text"));

        ColorStyles.applyFontColor(disclaimerText, "font_color");
        disclaimerText.setText(config.getString("login_legaldisclaimer_label_text"));

        loginHelpText.setText(config.getString("login_help_link_text"));
        ColorStyles.applyLinkColor(loginHelpText, "login_help_link_text_color");

        // applyLegalText appends to disclaimerText, so it must run after the disclaimer text is
        // set above.
        applyLegalText();

        ColorStyles.applyButtonColors(loginButton, "login_signin_button_color", "button_font_color");
        loginButton.setText(config.getString("login_signin_button_text"));
        // The sign-in button starts disabled; setEnabledLoginButton is how the listener turns it
        // on.
        setEnabledLoginButton(false);

        ColorStyles.applySecondaryButtonColors(registerButton, "login_register_button_color", "login_register_button_text_color");
        registerButton.setText(config.getString("login_register_button_text"));

        ColorStyles.applySecondaryButtonColors(applyButton, "login_apply_button_color", "login_apply_button_text_color");
        applyButton.setText(config.getString("login_apply_button_text"));
    }

    private void applyLegalText() {
        PlugInConfig config = PlugInConfig.getInstance();

        String legalTemplate = config.getString("login_legal_label_text");
        String text = legalTemplate;
        String termsText = config.getString("login_terms_link_text");
        String privacyText = config.getString("login_privacy_link_text");

        text = text.replaceAll("login_terms_link_text", termsText);
        text = text.replaceAll("login_privacy_link_text", privacyText);

        // The legal text follows the disclaimer that applyTheme set, on a line of its own.
        disclaimerText.append("\n" + text);
        ColorStyles.applyFontColor(disclaimerText, "font_color");

        int linkColor = ColorStyles.getLinkColor();

        // Spans are applied after the text is set because they attach to the text now in the view. Each
        // link colour falls back to the general link colour.
        ColorStyles.linkifySubstring(disclaimerText, termsText, config.getColor("login_terms_link_text_color", linkColor), termsSpan);
        ColorStyles.linkifySubstring(disclaimerText, privacyText, config.getColor("login_privacy_link_text_color", linkColor), privacySpan);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(loginClickListener);
        registerButton.setOnClickListener(registerClickListener);
        applyButton.setOnClickListener(applyClickListener);
        loginHelpText.setOnClickListener(helpClickListener);

        usernameInput.addTextChangedListener(usernameWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnKeyListener(passwordKeyListener);
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        // Events arrive even when no listener is set, and they are dropped in that case.
        if (listener != null) {
            listener.onBannerEvent(event);
        }
    }

    public void setListener(LoginScreen listener) {
        this.listener = listener;
    }

    public String getUsername() {
        return usernameInput.getText().toString();
    }

    public void setUsername(String username) {
        usernameInput.setText(username);
    }

    public void setRememberChecked(boolean isChecked) {
        rememberCheckBox.setChecked(isChecked);
    }

    public boolean isRememberChecked() {
        return rememberCheckBox.isChecked();
    }

    public void setFpCheckBoxChecked(boolean isChecked) {
        fingerprintCheckBox.setChecked(isChecked);
    }

    public boolean isFingerprintChecked() {
        // A hidden checkbox reports unchecked, whatever its stored state.
        if (fingerprintCheckBox.getVisibility() != View.VISIBLE) {
            return false;
        }

        return fingerprintCheckBox.isChecked();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    public void disableInputs() {
        // Disables the two text fields and the three buttons; the checkboxes and the help link
        // stay as they are.
        usernameInput.setEnabled(false);
        passwordInput.setEnabled(false);
        loginButton.setEnabled(false);
        registerButton.setEnabled(false);
        applyButton.setEnabled(false);
    }

    public void enableInputs() {
        // Enables all five, including the sign-in button, whatever the fields contain.
        usernameInput.setEnabled(true);
        passwordInput.setEnabled(true);
        loginButton.setEnabled(true);
        registerButton.setEnabled(true);
        applyButton.setEnabled(true);
    }

    public void setEnabledLoginButton(boolean isEnabled) {
        loginButton.setEnabled(isEnabled);
    }

    public boolean isLoginButtonEnabled() {
        return loginButton.isEnabled();
    }

    public ImageView getBottomBanner() { return bottomBanner; }
}
