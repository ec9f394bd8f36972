package com.obrito.plugin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.Gen5Account;

import java.util.List;

/**
 * The account snapshot shown before sign-in: one row per card with its ending, balance and
 * available credit, a sign-in button, a make-a-payment button and a banner at the bottom. The
 * buttons go to the controller, and do nothing while none is set.
 */
public class SnapshotView extends LinearLayout {

    private SnapshotSection controller;
    private final LinearLayout accountList;
    private final AppCompatButton loginButton;
    private final AppCompatButton paymentButton;
    private final ImageView bottomImage;

    public SnapshotView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int margin = getResources().getDimensionPixelSize(R.dimen.sypi_margin);
        setPadding(margin, margin, margin, margin);

        accountList = new LinearLayout(context);
        accountList.setOrientation(VERTICAL);
        addView(accountList);

        loginButton = new AppCompatButton(context);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) controller.onPrimaryAction();
            }
        });
        addView(loginButton);

        paymentButton = new AppCompatButton(context);
        paymentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) controller.onSecondaryAction();
            }
        });
        addView(paymentButton);

        bottomImage = new ImageView(context);
        bottomImage.setAdjustViewBounds(true);
        addView(bottomImage);
    }

    void setController(SnapshotSection controller) {
        this.controller = controller;
    }

    void applyConfig(PlugInConfig config) {
        ColorStyles.applyBackgroundColor(this, "background_color");
        loginButton.setText(config.getString("login_signin_button_text"));
        ColorStyles.applyButtonColors(loginButton, "login_signin_button_color", "button_font_color");
        paymentButton.setText(config.getStringRes("act_makepayment_button_text", R.string.sypi_payments_make_payment));
        ColorStyles.applySecondaryButtonColors(paymentButton, "act_makepayment_button_color", "button_font_color_sec");
    }

    void showAccounts(List<Gen5Account> accounts) {
        PlugInConfig config = PlugInConfig.getInstance();
        accountList.removeAllViews();
        for (Gen5Account account : accounts) {
            addRow(config.getStringRes("act_ending_label_text", R.string.sypi_account_ending), account.getAccountEnding());
            Gen5Account.Amounts amounts = account.getAccountAmounts();
            if (amounts != null) {
                addRow(config.getString("act_curbal_label_text"), amounts.getCurrentBalance());
                addRow(config.getString("act_availCredit_label_text"), amounts.getAvailableCredit());
            }
        }
    }

    private void addRow(String label, String value) {
        TextView row = new TextView(getContext());
        row.setText(String.format("%s %s", label, value == null ? "" : value));
        ColorStyles.applyFontColor(row);
        accountList.addView(row);
    }

    ImageView getBottomImageView() {
        return bottomImage;
    }
}
