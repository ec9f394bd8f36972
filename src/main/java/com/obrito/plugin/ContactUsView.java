/*
 * Shows a contact screen whose content comes from a remote asset. setupViews inflates the layout,
 * styles the title, help text and version line, labels the title, and finally starts a GET request
 * for the contact_us asset. The shared contactCallback ends the screen's progress indicator on
 * either outcome, takes only the first entry of the response's contact_us array, and posts view
 * work that fills the help text and appends one inflated block per customer_service item. Each
 * block shows phone and email lines only when they are non-empty, wires them to dial and mail
 * intents with analytics tracking, and adds a link when both its text and URL exist.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welsavel.sdk.network.GpRequest;
import com.welsavel.sdk.utility.JsonTool;
import com.welsavel.sdk.utility.UiThreadUtil;

import java.io.IOException;

public class ContactUsView extends RelativeLayout {

    private TextView versionView;

    /**
     * Assigned in setupViews before the request starts, and written later by the posted runnable
     * in contactCallback.
     */
    private TextView helpText;

    public ContactUsView(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Called from the constructor; loadContactInfo runs last so that helpText and the other views
     * already exist when the response is handled.
     */
    protected void setupViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_contact, this, true);
        TextView titleText = findViewById(R.id.sypi_contact_text_title);
        helpText = findViewById(R.id.sypi_contact_text_help);
        versionView = findViewById(R.id.sypiVersion);

        ColorStyles.applyBackgroundColor(titleText, "background_color_subnav");
        ColorStyles.applyFontColor(titleText, "font_color_subnav");

        ColorStyles.applyFontColor(helpText, "font_color");
        ColorStyles.applyFontColor(versionView, "font_color");

        versionView.setText(SynchronyPlugIn.getVersionText());

        PlugInConfig config = PlugInConfig.getInstance();
        // Uses the configured header text when the key is present, else the bundled string
        // resource.
        titleText.setText(config.getStringRes("more_contactus_header_label_text", R.string.sypi_more_contact_us));

        loadContactInfo();
    }

    /**
     * As a field initializer, this runs before the constructor body, so the callback is non-null
     * by the time setupViews calls loadContactInfo.
     */
    private final ResponseCallback contactCallback = new ResponseCallback() {
        @Override
        public void onResponseFailure(Exception e) {
            // Both outcomes end the progress started in loadContactInfo, so a failed request still
            // clears the indicator.
            PlugInScreen.getCurrent().endProgress();
            e.printStackTrace();
        }

        @Override
        public void onResponse(JsonObject result) throws IOException {
            PlugInScreen.getCurrent().endProgress();

            Logger2.logDebug("contact_us", result.toString());

            JsonArray entries = JsonTool.getJsonArray(result, "contact_us");
            // A missing or empty array returns with nothing rendered; when entries exist, only the
            // first one is used.
            if (entries == null || entries.size() <= 0) {
                return;
            }

            final JsonObject contactInfo = (JsonObject) entries.get(0);

            // The view updates run as a task handed to UiThreadUtil.post rather than inline in
            // this callback.
            UiThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    // This is the open text
                    helpText.setText(JsonTool.getStringOrEmpty(contactInfo, "help_text"));

                    // Render one block per customer service entry
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    LinearLayout contactList = findViewById(R.id.sypi_contact_list);

                    JsonArray children = JsonTool.getJsonArray(contactInfo, "customer_service");
                    // The help text is already set at this point, so it stays shown even when
                    // there are no customer_service entries.
                    if (children == null || children.size() <= 0) {
                        return;
                    }

                    // The double cast lets the Gson array be iterated as JsonObject; an element
                    // that is not an object fails with ClassCastException.
                    for (JsonObject contact : (Iterable<JsonObject>) (Iterable) children) {
                        // Inflated with attachToRoot false so layout params come from contactList;
                        // the block is added explicitly at the end of the loop.
                        View contactView = inflater.inflate(R.layout.sypi_contact_block, contactList, false);

                        TextView label = contactView.findViewById(R.id.sypi_contact_block_text_label);
                        TextView phoneView = contactView.findViewById(R.id.sypi_contact_block_text_phone);
                        TextView emailView = contactView.findViewById(R.id.sypi_contact_block_text_email);
                        final TextView linkView = contactView.findViewById(R.id.sypi_contact_block_link_text);

                        ColorStyles.applyFontColor(label, "font_color");

                        ColorStyles.applyFontColor(phoneView, "font_color");
                        ColorStyles.applyFontColor(emailView, "font_color");

                        final String phone = JsonTool.getStringOrEmpty(contact, "phone");
                        final String email = JsonTool.getStringOrEmpty(contact, "email");

                        // This one colour feeds the phone and email spans as well as the link
                        // text.
                        int accentColor = ColorStyles.getLinkColor("more_contactus_link_text_color");

                        label.setText(JsonTool.getStringOrEmpty(contact, "label"));

                        if (!TextUtils.isEmpty(phone)) {
                            // The bold and accent spans run from index 7 to the end of the
                            // formatted text; for example, a 20-character string gets both spans
                            // over indices 7 to 19.
                            SpannableString phoneText = new SpannableString(String.format(getResources().getString(R.string.sypi_more_contact_us_phone_x), phone));
                            phoneText.setSpan(new StyleSpan(Typeface.BOLD), 7, phoneText.length(), 0);
                            phoneText.setSpan(new ForegroundColorSpan(accentColor), 7, phoneText.length(), 0);

                            phoneView.setText(phoneText);
                            phoneView.setVisibility(View.VISIBLE);
                        } else {
                            // GONE removes the line from layout, so an absent phone leaves no gap.
                            phoneView.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(email)) {
                            SpannableString emailText = new SpannableString(String.format(getResources().getString(R.string.sypi_more_contact_us_email_x), email));
                            emailText.setSpan(new StyleSpan(Typeface.BOLD), 7, emailText.length(), 0);
                            emailText.setSpan(new ForegroundColorSpan(accentColor), 7, emailText.length(), 0);

                            emailView.setText(emailText);
                            emailView.setVisibility(View.VISIBLE);
                        } else {
                            emailView.setVisibility(View.GONE);
                        }

                        // Records the tap, then opens the dialer prefilled through a tel: URI;
                        // ACTION_DIAL does not place the call itself.
                        phoneView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Analytics2.track("More", "Contact Us", "Call", phone);
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                getContext().startActivity(intent);
                            }
                        });

                        emailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Analytics2.track("More", "Contact Us", "Email", email);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                                // startActivity throws ActivityNotFoundException when no app
                                // handles mailto, so the error is caught and only printed.
                                try {
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        final String linkText = JsonTool.getStringOrEmpty(contact, "link_text");
                        final String linkUrl = JsonTool.getStringOrEmpty(contact, "link_url");

                        // Both link text and URL must be non-empty; otherwise linkView is left as
                        // the layout defines it.
                        if (!TextUtils.isEmpty(linkText) && !TextUtils.isEmpty(linkUrl)) {
                            linkView.setText(linkText);
                            linkView.setTextColor(accentColor);
                            linkView.setVisibility(View.VISIBLE);
                            linkView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ViewUtils.openUrl(linkUrl);
                                }
                            });
                        }

                        contactList.addView(contactView);
                    }
                }
            });
        }
    };

    /**
     * Sends a GET to the URL ScriptManager resolves for the contact_us asset; progress begins just
     * before execution and is ended by contactCallback.
     */
    private void loadContactInfo() {
        ScriptManager core = ScriptManager.getInstance();

        SypiRequest request = new SypiRequest("");
        request.setMethodType(GpRequest.MethodType.GET);
        request.setUrl(core.getAssetUrl("contact_us"));

        PlugInScreen.getCurrent().beginProgress();
        request.executeWith(contactCallback);
    }

}
