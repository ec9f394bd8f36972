package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.PaddedLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Landing page for apply flow.  Shows a value proposition banner and login option
 */

public class InterstitialView extends PaddedLayout {
    private TextView loginLabel;
    private TextView loginLink;
    private TextView termsLink;
    private TextView privacyLink;
    private TextView disclaimerView;
    private ImageView bannerView;
    private AppCompatButton ctaButton;

    /**
     * Weak, so the view does not keep the screen alive. Every click handler does nothing once the
     * screen is gone or was never set.
     */
    private WeakReference<InterstitialScreen> listener = new WeakReference<InterstitialScreen>(null);

    private final OnClickListener ctaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InterstitialScreen screen = listener.get();
            if (null != screen) {
                screen.dismiss();
            }
        }
    };

    private final OnClickListener termsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InterstitialScreen screen = listener.get();
            if (null != screen) {
                screen.onTermsClick();
            }
        }
    };

    private final OnClickListener loginClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InterstitialScreen screen = listener.get();
            if (null != screen) {
                screen.onLoginClick();
            }
        }
    };

    private final OnClickListener privacyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InterstitialScreen screen = listener.get();
            if (null != screen) {
                screen.showPrivacyHint();
            }
        }
    };

    public InterstitialView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The content keeps its own height instead of being stretched to fill the viewport.
        setFillViewport(false);
        int margin = getResources().getDimensionPixelSize(R.dimen.sypi_apply_margin);
        setPadding(margin, margin, margin, margin);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_interstitial, this, true);

        bannerView = findViewById(R.id.valuePropBanner);
        ctaButton = findViewById(R.id.ctaButton);
        loginLabel = findViewById(R.id.loginLabel);
        loginLink = findViewById(R.id.loginLink);
        termsLink = findViewById(R.id.termsLink);
        privacyLink = findViewById(R.id.privacyLink);
        disclaimerView = findViewById(R.id.privacyDisclaimer);

        // Only the CTA listener is set here. The link listeners are set again on each refreshText,
        // which replaces the previous ones.
        ctaButton.setOnClickListener(ctaClickListener);

        refreshText();
    }

    public void refreshText() {
        PlugInConfig config = PlugInConfig.getInstance();
        setBackgroundColor(config.getBackgroundColor());
        ctaButton.setText(config.getString("apply_cta_button_text", "Apply for Credit Card"));
        ColorStyles.applyButtonColors(ctaButton, "apply_cta_button_color", "apply_cta_button_text_color");

        loginLabel.setText(config.getString("apply_login_label_text", "Already have an account?"));
        ColorStyles.applyFontColor(loginLabel);
        // Locale.US keeps upper-casing independent of the device locale, for example the Turkish
        // dotted and dotless i.
        String loginText = config.getString("apply_login_link_text", "Login").toUpperCase(Locale.US);
        loginLink.setText(loginText);
        ColorStyles.applyLinkColor(loginLink, "apply_login_link_text_color");
        loginLink.setOnClickListener(loginClickListener);

        termsLink.setText(config.getString("apply_terms_conditions_link_text", "Terms & Conditions"));
        ColorStyles.applyLinkColor(termsLink, "apply_terms_conditions_link_text_color");
        termsLink.setOnClickListener(termsClickListener);

        privacyLink.setText(config.getString("apply_privacy_policy_link_text", "Privacy policy"));
        ColorStyles.applyLinkColor(privacyLink, "apply_privacy_policy_link_text_color");
        privacyLink.setOnClickListener(privacyClickListener);

        // The empty default means no disclaimer is shown unless one is configured.
        String disclaimer = config.getString("apply_interstitial_privacy_disclaimer_label_text", "");
        if (TextUtils.isEmpty(disclaimer)) {
            disclaimerView.setVisibility(GONE);
        } else {
            disclaimerView.setText(disclaimer);
            ColorStyles.applyFontColor(disclaimerView);
            disclaimerView.setVisibility(VISIBLE);
        }

        ScriptManager core = ScriptManager.getInstance();

        // With no cached banner the method returns here, so the banner code must stay last or
        // later setup would be skipped.
        PromoBanner banner = core.findItemCached("apply_interstitial", null, true);
        if (null == banner) {
            return;
        }
        ApplyManager.bindBanner(banner, bannerView);
        String imageUrl = banner.getImageUrl();
        // Without an image URL the banner is still bound, but no image is loaded and the content
        // description is left unchanged.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, bannerView);
            bannerView.setContentDescription(banner.getAccessibilityLabel());
        }
    }

    public void setListener(InterstitialScreen listener) {
        // Passing null makes every click a no-op.
        this.listener = new WeakReference<>(listener);
    }
}
