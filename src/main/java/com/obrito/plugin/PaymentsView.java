/*
 * Builds the payments screen: an account summary with card art, the pay button and a list of past
 * payments. bindLabels sets colours and text, bindAccount fills in the account figures, and
 * setHistory loads the list or shows an error. Clicks on pay, edit and delete go to a
 * PaymentListPresenter. setListener must be called before the list draws rows, because getView
 * calls the listener without a null check.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.obrito.plugin.model.Gen5Account;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PaymentsView extends LinearLayout
{
    /**
     * The listener is read when the click happens, not when this field is created, so a presenter
     * set later is still used.
     */
    private final View.OnClickListener payClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (listener != null)
                listener.addPayment();
        }
    };

    /**
     * One holder is cached in the tag of each row view, so the lookups and the styling in
     * bindLabels happen once per inflated row and are reused as rows scroll.
     */
    class ViewHolder
    {
        ViewGroup actionsLayout;

        TextView dateText, statusText, sourceText, amountText;

        AppCompatButton editButton, deleteButton;

        /**
         * Updated on every getView call, because a recycled row can show a different record; the
         * edit and delete handlers read it only when clicked.
         */
        int position;

        ViewHolder(View convertView)
        {
            dateText = convertView.findViewById(R.id.sypi_payments_payment_text_date);
            statusText = convertView.findViewById(R.id.sypi_payments_payment_text_status);
            sourceText = convertView.findViewById(R.id.sypi_payments_payment_text_source);
            amountText = convertView.findViewById(R.id.sypi_payments_payment_text_amount);

            actionsLayout = convertView.findViewById(R.id.sypi_payments_payment_layout_actions);

            editButton = convertView.findViewById(R.id.sypi_payments_payment_button_edit);
            deleteButton = convertView.findViewById(R.id.sypi_payments_payment_button_delete);

            editButton.setOnClickListener(editClickListener);
            deleteButton.setOnClickListener(deleteClickListener);

            bindLabels();
        }

        private void bindLabels()
        {
            PlugInConfig config = PlugInConfig.getInstance();

            ColorStyles.applyFontColor(dateText, "font_color");
            ColorStyles.applyFontColor(statusText, "font_color");
            ColorStyles.applyFontColor(sourceText, "font_color");
            ColorStyles.applyFontColor(amountText, "font_color");

            editButton.setText(config.getStringRes("pmt_edit_button_text", R.string
                    .sypi_payments_edit));
            ColorStyles.applyButtonColors(editButton, "pmt_edit_button_color",
                    "pmt_edit_button_text_color", "button_color_sec", "button_font_color_sec");

            deleteButton.setText(config.getStringRes("pmt_delete_button_text", R.string
                    .sypi_payments_delete));
            ColorStyles.applyButtonColors(deleteButton, "pmt_delete_button_color",
                    "pmt_delete_button_text_color", "button_color", "button_font_color");
        }

        final View.OnClickListener editClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.editPayment(adapter.getItemAt(position));
            }
        };

        final View.OnClickListener deleteClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.confirmDelete(adapter.getItemAt(position));
            }
        };
    }

    class HistoryAdapter extends BaseAdapter
    {
        /**
         * The list is final and only refilled in place; all access to it is synchronized on the
         * list itself.
         */
        final List<PaymentRecord> items = new ArrayList<>();

        final LayoutInflater inflater;

        HistoryAdapter(Context context)
        {
            super();
            inflater = LayoutInflater.from(context);
        }

        void setItems(List<PaymentRecord> items)
        {
            // A null list is treated as empty, which is how setHistory clears the rows.
            if (items == null)
                items = new ArrayList<>();

            synchronized (this.items)
            {
                this.items.clear();
                this.items.addAll(items);
            }

            // Called outside the lock so the ListView requeries the count and rows after the swap.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            synchronized (items)
            {
                return items.size();
            }
        }

        public PaymentRecord getItemAt(int index)
        {
            synchronized (items)
            {
                PaymentRecord item = null;

                // Any failure, such as an index out of range, is swallowed and the method returns
                // null.
                try
                {
                    item = items.get(index);
                }
                catch (Throwable t)
                {
                }

                return item;
            }
        }

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row only when there is no view to recycle, and attaches a holder that is
            // reused from then on.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.sypi_payments_payment, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.position = position;

            PaymentRecord payment = getItemAt(position);

            // When the presenter reports hasPayments, every row hides its edit and delete actions.
            // Otherwise a row shows them only if its record is modifiable.
            if (listener.hasPayments())
            {
                holder.actionsLayout.setVisibility(GONE);
            }
            else
            {
                if (payment.isModifiable())
                    holder.actionsLayout.setVisibility(VISIBLE);
                else
                    holder.actionsLayout.setVisibility(GONE);
            }

            holder.dateText.setText(payment.getPaymentDate());
            // The status prefix is fixed text rather than a configured label.
            holder.statusText.setText(String.format("Status: %1$s", payment.getStatus()));
            holder.sourceText.setText(payment.getPaySource());
            holder.amountText.setText(payment.getAmount());

            return convertView;
        }
    }

    private PaymentListPresenter listener;

    private View accountLayout, payLayout;

    private ImageView cardImage;

    private TextView historyLabel, historyDisclaimerLabel;

    private TextView endingLabel, endingText;

    private TextView minPaymentLabel, minPaymentText;

    private TextView dueDateLabel, dueDateText;

    private TextView noPaymentText;

    private AppCompatButton payButton;

    private ListView historyList;

    private TextView errorText;

    private HistoryAdapter adapter;

    public PaymentsView(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.sypi_payments, this, true);
        accountLayout = findViewById(R.id.sypi_payment_layout_account);
        errorText = findViewById(R.id.sypi_payment_text_error);
        cardImage = findViewById(R.id.sypi_payment_image_card);
        historyLabel = findViewById(R.id.sypi_payment_text_history_label);
        historyDisclaimerLabel = findViewById(R.id.sypi_payment_text_history_disclaimer_label);
        endingLabel = findViewById(R.id.sypi_payment_text_ending_label);
        endingText = findViewById(R.id.sypi_payment_text_ending);
        minPaymentLabel = findViewById(R.id.sypi_payment_text_min_payment_label);
        minPaymentText = findViewById(R.id.sypi_payment_text_min_payment);
        dueDateLabel = findViewById(R.id.sypi_payment_text_due_date_label);
        dueDateText = findViewById(R.id.sypi_payment_text_due_date);
        noPaymentText = findViewById(R.id.sypi_payment_text_no_payment_owed);

        payLayout = findViewById(R.id.sypi_payment_layout_pay);
        payButton = findViewById(R.id.sypi_payment_button_pay);
        payButton.setOnClickListener(payClickListener);

        historyList = findViewById(R.id.sypi_payment_list);
        ViewCompat.setNestedScrollingEnabled(historyList, true);

        // The adapter starts empty; rows appear only after setHistory passes a non-empty list.
        adapter = new HistoryAdapter(getContext());
        historyList.setAdapter(adapter);
    }

    public void bindLabels(ScriptManager host)
    {
        // Labels here come from the host's config, while the row holders read
        // PlugInConfig.getInstance().
        PlugInConfig config = host.getConfig();

        ColorStyles.applyBackgroundColor(accountLayout, "background_color_sec");
        ColorStyles.applyBackgroundColor(payLayout, "background_color_sec");

        ColorStyles.applyFontColor(errorText, "font_color");

        ColorStyles.applyFontColor(endingText, "font_color");
        ColorStyles.applyFontColor(endingLabel, "font_color");
        endingLabel.setText(config.getStringRes("pmt_actending_label_text", R.string
                .sypi_account_ending));

        ColorStyles.applyFontColor(minPaymentText, "font_color");
        ColorStyles.applyFontColor(minPaymentLabel, "font_color");
        minPaymentLabel.setText(config.getString("pmt_mindue_label_text"));

        ColorStyles.applyFontColor(dueDateText, "font_color");
        ColorStyles.applyFontColor(dueDateLabel, "font_color");
        dueDateLabel.setText(config.getString("pmt_datedue_label_text"));

        ColorStyles.applyFontColor(noPaymentText, "font_color");
        noPaymentText.setText(config.getString("no_current_balance_text"));

        ColorStyles.applyFontColor(historyLabel, "font_color");
        historyLabel.setText(config.getStringRes("pmt_hist_header_label_text", R.string
                .sypi_payments_history));
        ColorStyles.applyFontColor(historyDisclaimerLabel, "font_color");
        historyDisclaimerLabel.setText(config.getStringRes("pmt_hist_disclaimer_label_text", R
                .string
                .sypi_payments_history_disclaimer));

        ColorStyles.applyButtonColors(payButton, "pmt_makepayment_button_color",
                "pmt_makepayment_button_text_color", "button_color", "button_font_color");
        payButton.setText(config.getStringRes("pmt_makepayment_button_text", R.string
                .sypi_payments_make_payment));
    }

    public void setListener(PaymentListPresenter listener)
    {
        this.listener = listener;
    }

    public void setHistory(List<PaymentRecord> payments, String error)
    {
        // An empty list hides the list and shows the error text. payments itself must not be null.
        if (payments.isEmpty())
        {
            adapter.setItems(null);
            historyList.setVisibility(GONE);

            errorText.setText(error);
            // The "Error: " prefix is given only to screen readers; the visible text is the bare
            // message.
            errorText.setContentDescription("Error: " + error);
            errorText.setVisibility(VISIBLE);
        }
        else

        {
            errorText.setVisibility(GONE);

            adapter.setItems(payments);
            historyList.setVisibility(VISIBLE);
        }
    }

    public void bindAccount(ScriptManager host)
    {
        Gen5Account account = host.getAuthManager().getSession().getAccount();

        // Card art is requested before the null check, so it is shown even when there is no
        // account.
        host.getBannerManager().showCardArt(cardImage);

        if (account == null)
            return;

        String accountLast4 = account.getAccountEnding();

        // Keeps the last whitespace-separated token, so "Ending 1234" becomes "1234". With no
        // tokens the original string stays, and an empty result hides the ending row.
        StringTokenizer st = new StringTokenizer(accountLast4);
        while (st.hasMoreTokens())
            accountLast4 = st.nextToken();

        if (accountLast4.isEmpty())
        {
            endingLabel.setVisibility(GONE);
            endingText.setVisibility(GONE);
        }
        else
        {
            endingLabel.setVisibility(VISIBLE);
            endingText.setVisibility(VISIBLE);
            endingText.setText(accountLast4);
        }

        updateAmounts(account);
    }

    /**
     * Hides or shows the amount rows from three strings on the account, using the balance to
     * decide if anything is owed.
     */
    private void updateAmounts(Gen5Account account)
    {
        Gen5Account.Amounts amounts = account.getAccountAmounts();
        String balance = amounts.getCurrentBalance();
        String minDue = amounts.getTotalMinDue();
        String dueDate = amounts.getPaymentDueDate();

        Double d = ViewUtils.parseDoubleLoose(balance);
        // A balance that cannot be parsed, or is zero or less, counts as nothing owed. For
        // example, "0.00" shows the no-payment text, hides the minimum and due-date rows, and
        // disables the pay button.
        if (d == null || d <= 0)
        {
            noPaymentText.setVisibility(VISIBLE);

            minPaymentLabel.setVisibility(GONE);
            minPaymentText.setVisibility(GONE);
            dueDateLabel.setVisibility(GONE);
            dueDateText.setVisibility(GONE);
            payButton.setEnabled(false);
        }
        else
        {
            noPaymentText.setVisibility(GONE);

            // With a positive balance, the minimum and the due date are each shown only if their
            // text is non-empty, independently of each other.
            if (minDue.isEmpty())
            {
                minPaymentLabel.setVisibility(GONE);
                minPaymentText.setVisibility(GONE);
            }
            else
            {
                minPaymentText.setText(minDue);
                minPaymentLabel.setVisibility(VISIBLE);
                minPaymentText.setVisibility(VISIBLE);
            }

            if (dueDate.isEmpty())
            {
                dueDateLabel.setVisibility(GONE);
                dueDateText.setVisibility(GONE);
            }
            else
            {
                dueDateText.setText(dueDate);
                dueDateLabel.setVisibility(VISIBLE);
                dueDateText.setVisibility(VISIBLE);
            }

            payButton.setEnabled(true);
        }
    }
}
