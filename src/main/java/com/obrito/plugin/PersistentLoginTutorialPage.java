/*
 * First tutorial page. It inflates its layout into itself. On each attach it loads a promo image
 * and sets the title and message from PlugInConfig with fallback text, coloring both through
 * ColorStyles.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PersistentLoginTutorialPage extends LinearLayout {
    private ImageView topImage;
    private TextView titleText;
    private TextView labelText;

    public PersistentLoginTutorialPage(Context context) {
        super(context);
        initViews();
    }

    /**
     * Only the view lookups happen at construction. Unlike the second page, text is bound in
     * onAttachedToWindow, so config values are re-read on every attach.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_tutorial_pg1, this, true);

        titleText = findViewById(R.id.tvTitle);
        labelText = findViewById(R.id.tvLabel);
        topImage = findViewById(R.id.topImageView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadTopImage();

        PlugInConfig config = PlugInConfig.getInstance();
        titleText.setText(config.getString("pl_onboarding_title_label_text", "Persistent Login"));
        ColorStyles.applyFontColor(titleText);

        labelText.setText(config.getStringRes("pl_onboarding_msg_label_text", R.string.sypi_tutorial_pg1_msg));
        ColorStyles.applyFontColor(labelText);
    }

    private void loadTopImage() {
        // Same lookup as the second page, but under this page's banner key. A missing banner or
        // empty URL keeps the layout's image.
        PromoBanner imageContent = ScriptManager.getInstance().findItemCached("pl_tutorial_1", null, true);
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
