/*
 * Second tutorial page. It inflates its layout into itself and fills the title, message and a
 * tappable "Get Started!" link from PlugInConfig, with built-in fallbacks. On each attach it loads
 * a promo image and records a page view. Tapping the link records an analytics event and resumes
 * the current PlugInScreen's pending work.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OptOutTutorialPage extends LinearLayout {
    private ImageView topImage;
    private TextView titleText;
    private TextView labelText;
    private TextView linkStartText;
    /**
     * The span drops the default underline. The link's color and text are supplied when
     * ColorStyles applies the span in bindText.
     */
    private final ClickableSpan getStartedSpan = new ClickableSpan() {
        public void onClick(View view) {
            Analytics2.track("App Tutorial", "Persistent Login 2", "Get Started");
            PlugInScreen.getCurrent().resumePending();
        }

        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    public OptOutTutorialPage(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Attaching to this layout makes the inflated views children of the page, so the
        // findViewById calls below search them. bindText relies on these lookups being done.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_tutorial_pg2, this, true);
        topImage = findViewById(R.id.topImageView);
        titleText = findViewById(R.id.tvTitle);
        labelText = findViewById(R.id.tvLabel);
        linkStartText = findViewById(R.id.linkStart);
        bindText();
    }

    /**
     * Runs on each attach, so the image load and the analytics call repeat whenever this view is
     * attached again. The text, by contrast, is bound once in the constructor.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        loadTopImage();
        Analytics2.track("App Tutorial", "Persistent Login 2");
    }

    void bindText() {
        PlugInConfig config = PlugInConfig.getInstance();
        titleText.setText(config.getString("pl_onboarding2_title_label_text", "Opt Out"));
        ColorStyles.applyFontColor(titleText);

        labelText.setText(config.getStringRes("pl_onboarding2_msg_label_text", R.string.sypi_tutorial_pg2_msg));
        ColorStyles.applyFontColor(labelText);

        ColorStyles.applyClickableSpan(linkStartText, getStartedSpan,
                config.getString("pl_onboarding_cta_link_text", "Get Started!"), ColorStyles.getLinkColor("pl_onboarding_cta_link_text_color"));
    }

    private void loadTopImage() {
        // Looks up the cached banner for this page. With no banner, or with an empty image URL,
        // the layout's own image and description stay in place.
        PromoBanner imageContent = ScriptManager.getInstance().findItemCached("pl_tutorial_2", null, true);
        if (imageContent == null) {
            return;
        }

        String imageUrl = imageContent.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(imageUrl, topImage);
            topImage.setContentDescription(imageContent.getAccessibilityLabel());
        }
    }
}
