/*
 * Shows a privacy policy handed over as a JSON string in the fragment arguments and reports the
 * user's choice through a PrivacyPolicyEventListener. newInstance serializes the policy into the
 * arguments, onCreate deserializes it and reads the shared theme, and onViewCreated finds the
 * views, fills them and wires the buttons. Each consent becomes a DralefenPrivacyPolicyConsentView
 * built with this fragment, which implements the check-change callback. Each link becomes a
 * tappable row that opens its URL. Whenever a consent is toggled, updateSubmitState re-checks all
 * consent views and enables submit only when none is left unchecked.
 */
package it.dralefen.sdk.internal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenPrivacyPolicy;
import it.dralefen.sdk.DralefenPrivacyPolicyConsent;
import it.dralefen.sdk.DralefenPrivacyPolicyLink;
import it.dralefen.sdk.internal.config.DralefenPrivacyPolicyDeserializer;

import java.util.List;

public class DralefenPrivacyPolicyFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private PrivacyPolicyEventListener listener;
    private DralefenPrivacyPolicyImpl privacyPolicy;
    private DralefenThemeImpl theme;

    private FrameLayout submit;
    private TextView callToAction;
    private TextView cancel;
    private TextView description;
    private TextView title;
    private ViewGroup consentContainer;
    private ViewGroup linksContainer;
    private ViewGroup root;

    private static final String KEY_PRIVACY_POLICY = "KEY_PRIVACY_POLICY";

    /**
     * A null policy serializes to a null string, which loadPrivacyPolicy treats as empty, so
     * onCreate ends up with no policy.
     */
    public static DralefenPrivacyPolicyFragment newInstance (DralefenPrivacyPolicy privacyPolicy) {
        DralefenPrivacyPolicyFragment fragment = new DralefenPrivacyPolicyFragment();

        Bundle args = new Bundle();

        DralefenPrivacyPolicySerializer serializer = new DralefenPrivacyPolicySerializer();
        String privacyPolicyString = serializer.toJsonString(privacyPolicy);

        args.putString(KEY_PRIVACY_POLICY, privacyPolicyString);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, which is why
     * the policy travels in the arguments Bundle rather than through a constructor.
     */
    public DralefenPrivacyPolicyFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.privacyPolicy = loadPrivacyPolicy();

        // The cast means the shared theme must be a DralefenThemeImpl, or a ClassCastException is
        // thrown here.
        this.theme = (DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme();

        // Cancellation is reported only if the listener was set before onCreate runs. The fragment
        // still goes on to build its views, leaving the texts and lists empty.
        if(privacyPolicy == null && listener != null)
        {
            listener.onPrivacyPolicyCancelled();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dralefen_privacy_policy, container ,false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.submit = view.findViewById(R.id.dralefenPrivacyPolicy_viewGroup_submit);
        this.callToAction = view.findViewById(R.id.dralefenPrivacyPolicy_textView_callToAction);
        this.cancel = view.findViewById(R.id.dralefenPrivacyPolicy_textView_cancel);
        this.description = view.findViewById(R.id.dralefenPrivacyPolicy_textView_description);
        this.title = view.findViewById(R.id.dralefenPrivacyPolicy_textView_title);
        this.consentContainer = view.findViewById(R.id.dralefenPrivacyPolicy_viewGroup_consentContainer);
        this.linksContainer = view.findViewById(R.id.dralefenPrivacyPolicy_viewGroup_linksContainer);
        this.root = view.findViewById(R.id.dralefenPrivacyPolicy_viewGroup_root);

        // Tints the layout's own submit foreground with the accent colour. updateSubmitState then
        // replaces that foreground, re-tinting it only when submit is enabled.
        this.submit.getForeground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);

        populateViews();

        cancel.setOnClickListener(cancelListener);
        // Sets the initial enabled state from the consent views that populateViews just added.
        updateSubmitState();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Fires for every consent toggle, so the submit state always reflects the current
        // checkboxes.
        updateSubmitState();
    }

    /**
     * The listener is not kept in the arguments, so after the fragment is recreated it is null
     * until the host sets it again.
     */
    public void setPrivacyPolicyEventListener(PrivacyPolicyEventListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DralefenPrivacyPolicyFragment.this.listener != null)
            {
                DralefenPrivacyPolicyFragment.this.listener.onPrivacyPolicyCancelled();
            }
        }
    };

    private View.OnClickListener privacyPolicyLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each link row carries its DralefenPrivacyPolicyLink as its tag. Rows without one, or
            // with an empty URL, do nothing on tap.
            Object object = v.getTag();
            if (object != null && object instanceof DralefenPrivacyPolicyLink) {
                DralefenPrivacyPolicyLink privacyPolicyLink = (DralefenPrivacyPolicyLink)object;
                String url = privacyPolicyLink.getUrl();

                if (!TextUtils.isEmpty(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        DralefenPrivacyPolicyFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            }
        }
    };

    /**
     * updateSubmitState attaches this listener only when every consent view is checked, and
     * removes it otherwise.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DralefenPrivacyPolicyFragment.this.listener != null)
            {
                DralefenPrivacyPolicyFragment.this.listener.onPrivacyPolicyConsented();
            }
        }
    };

    /**
     * A null title or description is shown as an empty string. A null consent or link list leaves
     * its container as it is. Null entries inside a list are skipped. removeAllViews runs first,
     * so repopulating does not duplicate rows.
     */
    private void populateViews(){
        if (this.privacyPolicy != null) {
            this.description.setText(this.privacyPolicy.getDescription() != null ? this.privacyPolicy.getDescription() : "");
            this.title.setText(this.privacyPolicy.getTitle() != null ? this.privacyPolicy.getTitle() : "");

            List<DralefenPrivacyPolicyConsent> consents = this.privacyPolicy.getConsents();

            if (consents != null)
            {
                consentContainer.removeAllViews();

                for (DralefenPrivacyPolicyConsent consent : consents)
                {
                    if (consent != null)
                    {
                        DralefenPrivacyPolicyConsentView view = new DralefenPrivacyPolicyConsentView(this.getContext(), this, consent);
                        consentContainer.addView(view);
                    }
                }
            }

            List<DralefenPrivacyPolicyLink> links = this.privacyPolicy.getLinks();

            if (links != null)
            {
                this.linksContainer.removeAllViews();

                for (DralefenPrivacyPolicyLink link : links)
                {
                    if (link != null)
                    {
                        // Inflated without a parent, so the row gets default layout params when it
                        // is added to linksContainer.
                        FrameLayout linkLayout = (FrameLayout)getLayoutInflater().inflate(R.layout.dralefen_privacy_policy_link_view, null);
                        linkLayout.getForeground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);

                        TextView linkCallToAction = linkLayout.findViewById(R.id.dralefenPrivacyPolicyLink_textView_callToAction);
                        linkCallToAction.setText(link.getCallToAction() != null ? link.getCallToAction() : "");

                        // The tag links the row to its DralefenPrivacyPolicyLink, which
                        // privacyPolicyLinkListener reads back on tap.
                        linkLayout.setTag(link);
                        linkLayout.setOnClickListener(privacyPolicyLinkListener);

                        this.linksContainer.addView(linkLayout);
                    }
                }
            }
        }

        updateSubmitState();
    }

    /**
     * Returns null when there are no arguments or the stored string is missing or empty. Otherwise
     * it returns whatever the deserializer produces.
     */
    private DralefenPrivacyPolicyImpl loadPrivacyPolicy() {
        Bundle args = getArguments();
        if (args != null) {
            String privacyPolicyString = args.getString(KEY_PRIVACY_POLICY);

            if (!TextUtils.isEmpty(privacyPolicyString)) {
                DralefenPrivacyPolicyDeserializer deserializer = new DralefenPrivacyPolicyDeserializer();
                return deserializer.deserialize(privacyPolicyString);
            }
        }
        return null;
    }

    private void updateSubmitState() {
        // Every child of consentContainer is cast to DralefenPrivacyPolicyConsentView, so another
        // child type would throw ClassCastException. With no consents, incomplete stays false and
        // submit is enabled.
        boolean incomplete = false;

        if (consentContainer != null)
        {
            for (int i = 0; i < consentContainer.getChildCount(); i++)
            {
                View view = consentContainer.getChildAt(i);

                // Stops at the first unchecked view. For example, with three consents where only
                // the second is unchecked, i reaches 1, incomplete becomes true and the third view
                // is not examined.
                if (view != null && !((DralefenPrivacyPolicyConsentView)view).isChecked())
                {
                    incomplete = true;
                    break;
                }
            }
        }

        // Submit is enabled only once every consent is checked
        this.callToAction.setTextColor(ContextCompat.getColor(DralefenPrivacyPolicyFragment.this.getContext(), incomplete ? R.color.dralefen_black_transparent_20 : R.color.dralefen_black));
        // An incomplete state shows a gray background, no foreground and no click listener. A
        // complete state uses the selector background and an outline foreground tinted with the
        // theme's accent colour.
        this.submit.setBackgroundResource(incomplete ? R.drawable.dralefen_shape_privacy_policy_bg_gray : R.drawable.dralefen_selector_rect_gray);
        this.submit.setForeground(incomplete ? null : ContextCompat.getDrawable(DralefenPrivacyPolicyFragment.this.getContext(), R.drawable.dralefen_shape_privacy_policy_bg_blue_outline));
        if (!incomplete)
            this.submit.getForeground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
        this.submit.setOnClickListener(incomplete ? null : submitListener);
    }
}
