/*
 * Shows an account header (ending, balance, available credit), a sort control and a transaction
 * list. A TransactionsController receives sort-button taps through showFilterDialog. The list is
 * fed by the inner TransactionAdapter, which copies the history manager's transactions into its
 * own list and binds one row per item through a view holder. bindLabels sets styles and texts,
 * updateAccount fills the header, and showTransactions swaps the list contents or shows the
 * manager's error text, so the history manager must hold its results before showTransactions is
 * called.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ActivityView
    extends LinearLayout {

    /**
     * Null until setSortListener; the sort button's handler skips the call while it is null.
     */
    private TransactionsController sortListener;
    private View sortButton;
    private TransactionAdapter adapter;
    private TextView sortText;
    private TextView sortLabel;
    private ImageView cardImage;
    private TextView conditionsText;
    private TextView availableCredit;
    private TextView availableCreditLabel;
    private TextView currentBalance;
    private TextView endingText;
    private View accountLayout;
    private TextView endingLabel;
    private TextView currentBalanceLabel;
    private TextView errorText;
    private View preSortLine;
    private View postSortLine;
    private ViewGroup sortGroup;
    private ListView transactionList;

    public ActivityView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Inflated with attachToRoot true, so every findViewById below searches this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.sypi_activity, this, true);

        accountLayout = findViewById(R.id.sypi_activity_layout_account);
        cardImage = findViewById(R.id.sypi_activity_image_card);

        endingLabel = findViewById(R.id.sypi_activity_text_ending_label);
        endingText = findViewById(R.id.sypi_activity_text_ending);

        currentBalance = findViewById(R.id.sypi_activity_text_current_balance);
        currentBalanceLabel = findViewById(R.id.sypi_activity_text_current_balance_label);
        availableCreditLabel = findViewById(R.id.sypi_activity_text_available_credit_label);

        conditionsText = findViewById(R.id.sypi_activity_text_conditions);
        preSortLine = findViewById(R.id.preSortLine);
        postSortLine = findViewById(R.id.postSortLine);
        // sortGroup and sortButton are looked up with the same id, so both fields refer to one
        // view and setSortGroupVisibility and setSortButtonEnabled act on it.
        sortGroup = findViewById(R.id.sypi_activity_button_sort);
        availableCredit = findViewById(R.id.sypi_activity_text_available_credit);

        sortLabel = findViewById(R.id.sypi_activity_text_sort_label);
        sortText = findViewById(R.id.sypi_activity_text_sort);

        transactionList = findViewById(R.id.activityList);
        // Lets the ListView take part in nested scrolling when it is placed inside a scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(transactionList, true);
        adapter = new TransactionAdapter(context);
        transactionList.setAdapter(adapter);

        errorText = findViewById(R.id.sypi_activity_text_error);

        sortButton = findViewById(R.id.sypi_activity_button_sort);
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sortListener != null)
                    sortListener.showFilterDialog();
            }
        });
    }

    /**
     * Styles and labels only; the card image is handed to the banner manager here rather than set
     * from account data.
     */
    public void bindLabels(ScriptManager core) {
        PlugInConfig config = core.getConfig();

        ColorStyles.applyBackgroundColor(accountLayout, "background_color_sec");
        ColorStyles.applyBackgroundColor(conditionsText, "background_color_sec");

        ColorStyles.applyFontColor(endingLabel, "font_color");
        endingLabel.setText(config.getStringRes("act_actending_label_text", R.string.sypi_account_ending));
        ColorStyles.applyFontColor(endingText, "font_color");

        ColorStyles.applyFontColor(currentBalanceLabel, "font_color");
        currentBalanceLabel.setText(config.getString("act_actcurbal_label_text"));
        ColorStyles.applyFontColor(currentBalance, "font_color");

        ColorStyles.applyFontColor(availableCreditLabel, "font_color");
        availableCreditLabel.setText(config.getString("act_actavailCredit_label_text"));
        ColorStyles.applyFontColor(conditionsText, "font_color");
        conditionsText.setText(config.getString("act_availCreditCond_label_text"));
        ColorStyles.applyFontColor(availableCredit, "font_color");

        ColorStyles.applyFontColor(sortLabel, "font_color");
        sortLabel.setText(config.getStringRes("act_trans_filter_label_text", R.string.sypi_transactions_filter));
        ColorStyles.applyLinkColor(sortText, "act_recent_label_text_color");

        ColorStyles.applyFontColor(errorText, "font_color");

        core.getBannerManager().showCardArt(cardImage);
    }

    public void setSortListener(TransactionsController sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * Unlike the summary card, the ending label and value are separate views, so the value shows
     * just the last token, for example "1234" from "Card ending 1234".
     */
    public void updateAccount(Gen5Account account) {
        if (account == null)
            return;

        String ending = account.getAccountEnding();

        //keep only the last token as the account ending
        StringTokenizer token = new StringTokenizer(ending);
        while (token.hasMoreTokens()) {
            ending = token.nextToken();
        }

        Gen5Account.Amounts accountAmounts = account.getAccountAmounts();
        String currentBalanceString = accountAmounts.getCurrentBalance();
        String availableCreditString = accountAmounts.getAvailableCredit();

        // An empty ending hides both the label and the value together, so a label with no number
        // never appears.
        if (ending.isEmpty()) {
            endingLabel.setVisibility(GONE);
            endingText.setVisibility(GONE);
        } else {
            endingLabel.setVisibility(VISIBLE);
            endingText.setVisibility(VISIBLE);
            endingText.setText(ending);
        }

        // An empty balance or credit string keeps the previous text rather than clearing it.
        if (!currentBalanceString.isEmpty()) {
            currentBalance.setText(currentBalanceString);
        }

        if (!availableCreditString.isEmpty()) {
            availableCredit.setText(availableCreditString);
        }
    }

    /**
     * The history manager is read at call time; sortPair only changes the sort text, and a null
     * pair leaves the current label.
     */
    public void showTransactions(ScriptManager core, TransactionSummary.LabelValuePair sortPair) {
        TransactionHistoryManager history = core.getTransactionHistoryManager();
        List<TransactionSummary> historyList = history.getTransactions();

        if (historyList.isEmpty()) {
            transactionList.setVisibility(GONE);
            // The empty list is still passed to the adapter so rows from an earlier load are
            // dropped even though the list is hidden.
            adapter.setTransactions(historyList);

            errorText.setText(history.getErrorMessage());

            errorText.setVisibility(VISIBLE);
        } else {
            errorText.setVisibility(GONE);
            adapter.setTransactions(historyList);
            transactionList.setVisibility(VISIBLE);
        }

        if (sortPair != null) {
            sortText.setText(sortPair.getLabel());
        }
    }

    /**
     * A true value hides the sort group and both divider lines together, and false shows all
     * three.
     */
    public void setSortGroupVisibility(boolean hidden) {
        int vis = hidden ? View.GONE : View.VISIBLE;

        sortGroup.setVisibility(vis);
        preSortLine.setVisibility(vis);
        postSortLine.setVisibility(vis);
    }

    public void setSortButtonEnabled(boolean enabled) {
        sortButton.setEnabled(enabled);
    }

    /**
     * Looks up and colors the three text views once per inflated row; the holder is stored as the
     * row's tag so recycled rows skip the lookups.
     */
    class TransactionViewHolder {
        final TextView titleText;
        final TextView dateText;
        final TextView amountText;

        TransactionViewHolder(View view) {
            titleText = view.findViewById(R.id.sypi_activity_transaction_text_title);
            ColorStyles.applyFontColor(titleText, "font_color");
            dateText = view.findViewById(R.id.sypi_activity_transaction_text_date);
            ColorStyles.applyFontColor(dateText, "font_color");
            amountText = view.findViewById(R.id.sypi_activity_transaction_text_amount);
            ColorStyles.applyFontColor(amountText, "font_color");
        }
    }

    /**
     * Keeps its own list and locks on it for every read and write, so a replacement in
     * setTransactions is never seen half done by count or item reads.
     */
    class TransactionAdapter
        extends BaseAdapter {

        final LayoutInflater inflater;
        final List<TransactionSummary> transactions = new ArrayList<>();

        TransactionAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null is treated as an empty list; the elements are copied into this adapter's own list,
         * so later changes to the caller's list do not change the rows until the next call.
         */
        public void setTransactions(List<TransactionSummary> newTransactions) {
            if (newTransactions == null) {
                newTransactions = new ArrayList<>();
            }

            synchronized (transactions) {
                transactions.clear();
                transactions.addAll(newTransactions);
            }

            // Called outside the lock to tell the ListView to rebind its rows from the new
            // contents.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (transactions) {
                return transactions.size();
            }
        }

        /**
         * An index out of range gives null, because the exception from get is caught and ignored.
         */
        public TransactionSummary getTransaction(int position) {
            synchronized (transactions) {
                TransactionSummary transaction = null;
                try {
                    transaction = transactions.get(position);
                } catch (Throwable ignored) {
                }

                return transaction;
            }
        }

        @Override
        public Object getItem(int position) {
            return getTransaction(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across setTransactions calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflating with the parent but without attaching lets the row use the parent's
                // layout params; the ListView attaches it.
                view = inflater.inflate(R.layout.sypi_activity_transaction, parent, false);
                view.setTag(new TransactionViewHolder(view));
            }

            // Reused rows come from this adapter, so their tag is always the holder set when they
            // were inflated.
            final TransactionViewHolder holder = (TransactionViewHolder) view.getTag();
            final TransactionSummary transaction = getTransaction(position);

            holder.titleText.setText(transaction.getDescription());
            holder.dateText.setText(transaction.getDate());
            holder.amountText.setText(transaction.getAmount());

            return view;
        }
    }
}
