package com.obrito.plugin;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrito.plugin.widget.StepProgressView;

import java.util.List;
import java.util.Locale;

/**
 * Pending screen to display statuses
 */
public class PendingApprovalView extends LinearLayout {

    private View stepGroup;
    private TextView titleView;
    private TextView messageView;
    private TextView refNumView;
    private TextView closeLink;
    private TextView phoneLink;
    private String phoneNumber;

    private StepProgressView stepView;

    private PendingScreen listener = null;

    /**
     * With NONE the switch in refreshText leaves the visibility of the reference and phone views
     * unchanged.
     */
    private ApplyManager.ApplyState status = ApplyManager.ApplyState.NONE;

    /**
     * The underline is turned off. The link color is applied separately in refreshText.
     */
    private final ClickableSpan closeSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (null != listener) {
                listener.onCloseClick();
            }
        }
    };

    private final ClickableSpan phoneSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Uses the number chosen in the last refreshText, which depends on the status at that
            // time.
            if (null != listener) {
                listener.openUrl(phoneNumber);
            }
        }
    };

    public PendingApprovalView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_pending_approval, this, true);

        titleView = findViewById(R.id.tvPendingTitle);
        messageView = findViewById(R.id.tvMsg);
        refNumView = findViewById(R.id.tvRefNum);
        phoneLink = findViewById(R.id.tvPhoneLink);
        closeLink = findViewById(R.id.tvCloseLink);
        stepGroup = findViewById(R.id.stepProgressGroup);
        stepView = findViewById(R.id.stepProgressView);

        refreshText();
    }

    public void refreshText() {
        PlugInConfig config = PlugInConfig.getInstance();

        titleView.setText(config.getString("apply_pending_title_label_text", "Account in Pending"));
        ColorStyles.applyFontColor(titleView);

        messageView.setText(config.getStringRes("apply_pending_msg_label_text", R.string.sypi_pending_msg));
        ColorStyles.applyFontColor(messageView);

        ColorStyles.applyFontColor(refNumView);

        String closeText = config.getString("apply_pending_close_link_text", "Close").toUpperCase(Locale.US);
        ColorStyles.applyClickableSpan(closeLink, closeSpan, closeText, ColorStyles.getLinkColor("apply_pending_close_link_text_color").intValue());

        // FRAUD uses its own number and text. Every other status uses the pending ones.
        phoneNumber = status == ApplyManager.ApplyState.FRAUD
                ? config.getString("apply_fraud_phone_number", "(555) 555-5555")
                : config.getString("apply_pending_phone_number", "(555) 555-1234");
        String phoneText = status == ApplyManager.ApplyState.FRAUD
                ? config.getString("apply_fraud_phone_number_text", "Call (555) 555-5555 to report fraud.")
                : config.getString("apply_pending_phone_number_text", "Call (555) 555-1234 for support.");
        ColorStyles.linkifyText(phoneLink, phoneSpan, phoneText, phoneNumber, ColorStyles.getFontColor(), ColorStyles.getLinkColor());

        StepProgressView.applyNavStyle(stepView, stepGroup);

        // DECLINED hides the reference and phone lines, and PENDING and FRAUD show them. Any other
        // status keeps them as they are.
        switch (status) {
            case DECLINED:
                refNumView.setVisibility(GONE);
                phoneLink.setVisibility(GONE);
                break;
            case PENDING:
            case FRAUD:
                refNumView.setVisibility(VISIBLE);
                phoneLink.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Gives "label number", e.g. "Your application reference number is: 12345". A null number
     * prints as "null".
     */
    public void setReferenceNumber(String number) {
        String refText = PlugInConfig.getInstance().getString("apply_pending_msg", "Your application reference number is:");
        refNumView.setText(String.format("%s %s", refText, number));
    }

    public void setStepNames(List<String> stepNames) {
        stepView.setStepNames(stepNames);
        stepView.setCurrentStep(2);
    }

    public void setListener(PendingScreen listener) {
        this.listener = listener;
    }

    /**
     * Null becomes NONE. This does not redraw anything, so refreshText must be called afterwards
     * for the status to show.
     */
    public void setStatus(ApplyManager.ApplyState status) {
        this.status = null == status ? ApplyManager.ApplyState.NONE : status;
    }
}
