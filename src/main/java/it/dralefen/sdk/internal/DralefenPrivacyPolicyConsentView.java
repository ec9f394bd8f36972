/*
 * Builds the privacy consent prompt by inflating a layout into this frame, filling the title, body
 * and call-to-action text from the consent, and tinting the checkbox with the theme's accent
 * color. The caller's listener receives check changes. A tap anywhere in the checkbox container
 * toggles the box, which fires that same listener, and isChecked reports the current state.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenPrivacyPolicyConsent;

public class DralefenPrivacyPolicyConsentView extends FrameLayout {
    private TextView body;
    private TextView title;
    private TextView callToAction;
    private AppCompatCheckBox checkBox;
    private ViewGroup checkBoxContainer;

    public DralefenPrivacyPolicyConsentView(
            Context context,
            CompoundButton.OnCheckedChangeListener checkedChangeListener,
            DralefenPrivacyPolicyConsent consent
    ) {
        super(context);

        inflate(context, R.layout.dralefen_consent_view, this);

        checkBox            = findViewById(R.id.dralefenConsent_checkBox);
        body                = findViewById(R.id.dralefenConsent_textView_body);
        callToAction        = findViewById(R.id.dralefenConsent_textView_callToAction);
        title               = findViewById(R.id.dralefenConsent_textView_title);
        checkBoxContainer   = findViewById(R.id.dralefenConsent_viewGroup_checkBoxContainer);

        // A null consent leaves the layout's own texts in place; a null field in a present consent
        // becomes empty text.
        if (consent != null) {
            body.setText(consent.getBody() != null ? consent.getBody() : "");
            callToAction.setText(consent.getCallToAction() != null ? consent.getCallToAction() : "");
            title.setText(consent.getTitle() != null ? consent.getTitle() : "");
        }

        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        // Field initializers run before the rest of the constructor body, so
        // checkBoxContainerListener is already non-null here.
        checkBoxContainer.setOnClickListener(checkBoxContainerListener);

        // The cast requires the shared theme to be a DralefenThemeImpl; any other implementation
        // throws ClassCastException.
        DralefenThemeImpl theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
        // A single empty state set matches every state, so the accent color applies whether the
        // box is checked, unchecked or disabled.
        ColorStateList colorStateList = new ColorStateList(
                new int[][] { new int[] {} },
                new int[] { theme.getGlobalAccentColor() });
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
    }

    private final OnClickListener checkBoxContainerListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (checkBox != null) {
                checkBox.toggle();
            }
        }
    };

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
