/*
 * Shows an account summary card: the constructor inflates the layout, caches its child views and
 * routes taps to an AccountSummaryController, and later calls fill the views from config strings,
 * the session account and the banner manager. bindLabels applies colors and label texts and needs
 * no account data. updateAccount refreshes the rewards area and card art, then the account ending
 * and balances. setActionListener must be called before updateAccount or updateCardArt, because
 * the card-art path asks the listener for its promo banner when the top banner is disabled; until
 * then, taps are ignored.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obrito.plugin.model.Gen5Account;

import java.util.Locale;
import java.util.StringTokenizer;

public class AccountView
    extends LinearLayout {

    /**
     * Receives rewards, reload and payment taps; null until setActionListener, and each click
     * handler checks for null before forwarding.
     */
    private AccountSummaryController actionListener;
    private ImageView cardArt;
    private ImageView bannerTop;
    private ImageView bannerBottom;
    private TextView endingText;
    private TextView currentBalanceLabel;
    private TextView currentBalance;
    private TextView availableCreditLabel;
    private TextView availableCredit;
    private TextView minPaymentDueLabel;
    private TextView minPaymentDue;
    private TextView paymentDueDateLabel;
    private TextView paymentDueDate;
    private TableRow minPaymentRow;
    private TextView viewRewardsLink;
    private RewardsProgressView rewardsProgressView;
    private View rewardsGroup;
    private RewardsUnavailableView rewardsUnavailableView;
    private TextView payButton;
    private TextView noPaymentOwedText;
    private TableRow paymentDueDateRow;

    public AccountView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Every findViewById lookup has to run after the inflate, and bindClickListeners comes last
     * because it reads the cached fields.
     */
    private void initViews() {
        setOrientation(VERTICAL);

        // attachToRoot is true, so the inflated views become children of this vertical
        // LinearLayout rather than a separate root.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_account, this, true);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cardArt = this.findViewById(R.id.sypi_account_card_art);
        bannerTop = this.findViewById(R.id.sypi_account_banner_top);
        bannerBottom = this.findViewById(R.id.sypi_account_banner_bottom);

        endingText = this.findViewById(R.id.sypi_account_text_ending);
        currentBalanceLabel = this.findViewById(R.id.sypi_account_text_current_balance_label);
        currentBalance = this.findViewById(R.id.sypi_account_text_current_balance);
        availableCreditLabel = this.findViewById(R.id.sypi_account_text_available_credit_label);
        availableCredit = this.findViewById(R.id.sypi_account_text_available_credit);
        minPaymentRow = this.findViewById(R.id.sypi_account_min_payment_row);

        minPaymentDueLabel = this.findViewById(R.id.sypi_account_text_min_payment_due_label);
        minPaymentDue = this.findViewById(R.id.sypi_account_text_min_payment_due);

        paymentDueDateRow = this.findViewById(R.id.sypi_account_text_payment_due_date_row);
        paymentDueDateLabel = this.findViewById(R.id.sypi_account_text_payment_due_date_label);
        paymentDueDate = this.findViewById(R.id.sypi_account_text_payment_due_date);

        viewRewardsLink = this.findViewById(R.id.viewRewardsLink);
        payButton = this.findViewById(R.id.sypi_account_button_pay);
        noPaymentOwedText = this.findViewById(R.id.sypi_account_text_no_payment_owed);

        rewardsUnavailableView = this.findViewById(R.id.rewardsUnavailableGroup);

        rewardsGroup = this.findViewById(R.id.rewardsGroup);
        rewardsProgressView = this.findViewById(R.id.rewardsProgressView);

        bindClickListeners();
    }

    private void bindClickListeners() {
        // A single listener is shared by the progress view and the text link, so both send
        // onRewardsClicked.
        OnClickListener rewardsClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onRewardsClicked();
            }
        };

        rewardsProgressView.setOnClickListener(rewardsClickListener);
        viewRewardsLink.setOnClickListener(rewardsClickListener);
        // The reload tap is wired through the unavailable view's own setter and sends
        // onReloadRewardsClicked rather than the rewards action.
        rewardsUnavailableView.setTapToReloadOnClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onReloadRewardsClicked();
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onMakePaymentClicked();
            }
        });
    }

    /**
     * Only styles and texts are set here, from style keys and config keys, so this can run before
     * any account is loaded.
     */
    public void bindLabels(ScriptManager core) {
        PlugInConfig config = core.getConfig();

        rewardsProgressView.applyColors(core);

        ColorStyles.applyFontColor(endingText, "font_color");
        ColorStyles.applyFontColor(currentBalanceLabel, "font_color");
        ColorStyles.applyFontColor(currentBalance, "font_color");
        ColorStyles.applyFontColor(availableCreditLabel, "font_color");
        ColorStyles.applyFontColor(availableCredit, "font_color");
        ColorStyles.applyFontColor(minPaymentDueLabel, "font_color");
        ColorStyles.applyFontColor(minPaymentDue, "font_color");
        ColorStyles.applyFontColor(paymentDueDateLabel, "font_color");
        ColorStyles.applyFontColor(paymentDueDate, "font_color");
        ColorStyles.applyFontColor(noPaymentOwedText, "font_color");
        ColorStyles.applyLinkColor(payButton, "act_makepayment_button_color");

        ColorStyles.applyLinkColor(viewRewardsLink, "act_view_rewards_link_text_color");

        currentBalanceLabel.setText(config.getString("act_curbal_label_text"));
        availableCreditLabel.setText(config.getString("act_availCredit_label_text"));
        minPaymentDueLabel.setText(config.getString("act_mindue_label_text"));
        paymentDueDateLabel.setText(config.getString("act_duedate_label_text"));
        noPaymentOwedText.setText(config.getString("no_current_balance_text"));

        viewRewardsLink.setText(config.getString("act_view_rewards_link_text"));

        // The configured text falls back to the string resource, and it is uppercased with
        // Locale.US so the result does not depend on the device language.
        String btnText = config.getStringRes("act_makepayment_button_text", R.string.sypi_payments_make_payment)
                               .toUpperCase(Locale.US);
        payButton.setText(btnText);
    }

    public void setActionListener(AccountSummaryController actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The rewards visibility and card art are refreshed even when there is no account; a null
     * account returns early and leaves the ending and balance views as they were.
     */
    void updateAccount(ScriptManager core) {
        updateRewardsVisibility();
        updateCardArt(core);

        Gen5Account account = core.getAuthManager().getSession().getAccount();
        if (account == null)
            return;

        String ending = account.getAccountEnding();

        //keep only the last token as the account ending
        StringTokenizer token = new StringTokenizer(ending);
        // StringTokenizer splits on whitespace and the loop keeps the last token, so "Card ending
        // 1234" becomes "1234"; a string with no tokens is left unchanged.
        while (token.hasMoreTokens()) {
            ending = token.nextToken();
        }

        if (ending.isEmpty()) {
            endingText.setVisibility(GONE);
        } else {
            // The label comes from config with a resource fallback and is joined with one space,
            // so a label "Ending in" and "1234" give "Ending in 1234".
            String endingLabel = core.getConfig()
                                     .getStringRes("act_ending_label_text", R.string.sypi_account_ending);
            String endingStr = String.format("%s %s", endingLabel, ending);
            endingText.setText(endingStr);
            endingText.setVisibility(VISIBLE);
        }

        updateBalances(account);
    }

    /**
     * Decides from the parsed current balance whether payment details and the pay button apply,
     * then always writes the raw balance and credit strings.
     */
    private void updateBalances(Gen5Account account) {
        Gen5Account.Amounts amounts = account.getAccountAmounts();
        String currentBalanceString = amounts.getCurrentBalance();
        String availableCreditString = amounts.getAvailableCredit();
        String minPaymentDueString = amounts.getTotalMinDue();
        String paymentDueDateString = amounts.getPaymentDueDate();

        // The balance string is parsed only to decide visibility; the displayed text stays the
        // original string.
        Double balance = ViewUtils.parseDoubleLoose(currentBalanceString);
        // A null parse result counts as no balance, as does zero or a negative value, so "0.00" or
        // "-5.00" both take the no-payment branch.
        boolean noBalance = (balance == null || balance <= 0);
        // Both detail rows are hidden and their texts cleared, so no stale amount or date from an
        // earlier account remains, and paying is disabled.
        if (noBalance) { //no balance, so hide balance details
            noPaymentOwedText.setVisibility(VISIBLE);
            minPaymentRow.setVisibility(GONE);
            minPaymentDue.setText("");
            paymentDueDateRow.setVisibility(GONE);
            paymentDueDate.setText("");
            payButton.setEnabled(false);
        } else { //show balance details
            noPaymentOwedText.setVisibility(GONE);

            // An empty minimum due or due date hides only its own row; these isEmpty calls need
            // the amount strings to be non-null.
            boolean hideMinPayment = minPaymentDueString.isEmpty();
            boolean hidePaymentDueDate = paymentDueDateString.isEmpty();

            minPaymentRow.setVisibility(hideMinPayment ? GONE : VISIBLE);
            minPaymentDue.setText(hideMinPayment ? "" : minPaymentDueString);
            paymentDueDateRow.setVisibility(hidePaymentDueDate ? GONE : VISIBLE);
            paymentDueDate.setText(hidePaymentDueDate ? "" : paymentDueDateString);
            payButton.setEnabled(true);
        }

        currentBalance.setText(currentBalanceString);
        availableCredit.setText(availableCreditString);
    }

    /**
     * isTopBannerEnabled picks both the placement id and the branch: with it on, the card art is
     * hidden and a banner fills the top slot; with it off, the promo banner's image (if any) is
     * shown as card art and a banner fills the bottom slot.
     */
    public void updateCardArt(ScriptManager core) {
        PlugInConfig config = core.getConfig();

        final String topPlaceId;

        final boolean showFeaturedBanner;

        if (config.isTopBannerEnabled()) {
            topPlaceId = "account_page_top";
        } else {
            // Despite the variable name, this branch passes the bottom placement id, and it is
            // used by the bottom banner below.
            topPlaceId = "account_page_bottom";
        }

        showFeaturedBanner = config.isTopBannerEnabled();

        if (showFeaturedBanner) {
            cardArt.setVisibility(GONE);
            bannerTop.setVisibility(VISIBLE);
            bannerBottom.setVisibility(GONE);
            core.getBannerManager().loadRandomBanner(bannerTop, topPlaceId, topPlaceId);
        } else {
            // Requires actionListener to be set; a null banner just hides the card art.
            PromoBanner banner = actionListener.getPromoBanner();

            if (banner != null) {
                cardArt.setVisibility(VISIBLE);
                ImageLoader.loadImage(banner.getImageUrl(), cardArt);
            } else {
                cardArt.setVisibility(GONE);
            }

            bannerTop.setVisibility(GONE);
            bannerBottom.setVisibility(VISIBLE);
            core.getBannerManager().loadRandomBanner(bannerBottom, topPlaceId, topPlaceId);
        }
    }

    /**
     * Reads the shared ScriptManager instance and shows one of three states: feature off hides
     * both rewards views, loaded rewards show the refreshed progress group, and unloaded rewards
     * show the unavailable view with its reload tap.
     */
    void updateRewardsVisibility() {
        ScriptManager core = ScriptManager.getInstance();
        if (core.isFeatureEnabled()) {
            if (core.getRewardsRepository().isLoaded()) {
                // Progress is updated before the group is made visible, so the group never appears
                // with old values.
                rewardsProgressView.updateProgress(core);
                rewardsUnavailableView.setVisibility(GONE);
                rewardsGroup.setVisibility(VISIBLE);
            } else {
                rewardsGroup.setVisibility(GONE);
                rewardsUnavailableView.setVisibility(VISIBLE);
            }
        } else {
            rewardsGroup.setVisibility(GONE);
            rewardsUnavailableView.setVisibility(GONE);
        }
    }
}
