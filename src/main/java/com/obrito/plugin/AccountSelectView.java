/*
 * A white vertical panel that lists dual-card accounts and reports the user's choice or
 * cancellation to a ChallengeViewFactory. The constructor inflates the layout and wires the list
 * and the cancel button; setAccounts pushes the cards into the nested AccountCardAdapter, which
 * renders each row through a reused CardViewHolder and loads card art from a URL or from the
 * configured card-art items. Tapping a row forwards its index, account type and card, and the
 * cancel button forwards a cancel. applyTheme reads its colours and button text from config.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectView extends LinearLayout {

    private AccountCardAdapter adapter;

    private TextView titleView;
    private ListView cardList;
    private AppCompatButton cancelButton;

    /**
     * Receives the selection and cancel results; both click listeners do nothing while it is null.
     */
    private ChallengeViewFactory selectionListener;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> list, View view, int index, long pos) {

            // Retrieve the selected account
            AccountSession.DualCard dualCard = adapter.getAccount(index);

            // Let the parent know
            String selectedType = dualCard.getSelectedAccountType();
            if (TextUtils.isEmpty(selectedType)) {
                // A card with no account type of its own is reported with the shared dual-card
                // type.
                selectedType = AccountSession.dualCardType;
            }

            if (selectionListener != null) {
                selectionListener.forwardResult(index, selectedType, dualCard);
            }
        }
    };

    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (selectionListener != null) {
                selectionListener.forwardCancel();
            }
        }
    };

    public AccountSelectView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        int margin = getResources().getDimensionPixelSize(R.dimen.sypi_margin);
        setPadding(margin, margin, margin, margin);

        // A newly built view has no layout params yet, so this sets a full-width, wrap-height
        // default that a parent can still replace.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Set the background as white
        setBackgroundColor(Color.WHITE);

        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_multi_account_select, this, true);

        titleView = findViewById(R.id.selectionTitle);

        cardList = findViewById(R.id.cardList);
        cancelButton = findViewById(R.id.btnCancel);

        // Lets the card list take part in nested scrolling with a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(cardList, true);

        adapter = new AccountCardAdapter(getContext());
        cardList.setAdapter(adapter);
        cardList.setOnItemClickListener(itemClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    public void applyTheme(ScriptManager context) {
        ColorStyles.applyFontColor(titleView, "font_color");
        ColorStyles.applyButtonColors(cancelButton,
                "select_account_cancel_button_color",
                "select_account_cancel_button_text_color");
        cancelButton.setText(context.getConfig().getString("select_account_cancel_button_text"));
    }

    public void setSelectionListener(ChallengeViewFactory selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setAccounts(List<AccountSession.DualCard> accounts) {
        adapter.setItems(accounts);
    }

    /**
     * Holds its own copy of the cards; every access is synchronized on that list because setItems
     * replaces its contents in place before asking the ListView to rebind.
     */
    static class AccountCardAdapter extends BaseAdapter {

        final List<AccountSession.DualCard> accounts = new ArrayList<>();
        final LayoutInflater inflater;

        private final String endingInFormat = "Account ending in %s";
        private final String balanceFormat = "Balance: %s";

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        AccountCardAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            synchronized (accounts) {
                return accounts.size();
            }
        }

        /**
         * Any index outside the list gives null instead of an exception, because the lookup error
         * is swallowed.
         */
        public AccountSession.DualCard getAccount(int position) {
            synchronized (accounts) {
                AccountSession.DualCard account = null;
                try {
                    account = accounts.get(position);
                } catch (Throwable exc) {
                    // Ignore
                }
                return account;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable across calls to setItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountSession.DualCard account = getAccount(position);

            // Reuse the view if there is one, else inflate a new one
            CardViewHolder holder;
            // A new row is inflated only when the ListView offers no recycled view; recycled rows
            // carry their holder in the tag, which saves the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sypi_item_account_card, parent, false);
                // Wire the view with the holder pattern
                holder = new CardViewHolder();
                holder.cardImage = convertView.findViewById(R.id.sypi_account_card_img);
                holder.nameView = convertView.findViewById(R.id.sypi_account_card_name);
                holder.idView = convertView.findViewById(R.id.sypi_account_card_id);
                holder.balanceView = convertView.findViewById(R.id.sypi_account_card_balance);

                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            // Bind the data with the holder
            bindCardArt(account, holder);

            // Each text field is hidden first and shown only when it has data, so a recycled row
            // never keeps text from the card it showed before.
            holder.nameView.setVisibility(View.GONE);
            String name = account.getCardName();

            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
                holder.nameView.setVisibility(View.VISIBLE);
            }

            holder.idView.setVisibility(GONE);
            // Shows the part after the last hyphen: "1234-5678-9012" becomes "Account ending in
            // 9012", and an id without hyphens is shown whole.
            String[] arr = account.getAccountId().split("-");
            String lastFour = arr[arr.length - 1];
            if (!TextUtils.isEmpty(lastFour)) {
                String text = String.format(endingInFormat, lastFour);
                holder.idView.setText(text);
                holder.idView.setVisibility(View.VISIBLE);
            }

            holder.balanceView.setVisibility(View.GONE);
            String balance = account.getBalance();
            if (!TextUtils.isEmpty(balance)) {
                balance = String.format(balanceFormat, balance);
                holder.balanceView.setText(balance);
                holder.balanceView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * A thumbnail starting with "http" is loaded as a URL; anything else, empty included, is
         * looked up as a key among the "account_page_card_art" items. When no item or image URL is
         * found the image is left as it is, and only the lookup branch sets an accessibility
         * label.
         */
        private void bindCardArt(AccountSession.DualCard account, CardViewHolder holder) {
            String thumbnail = account.getCardThumbnail();

            // If thumbnail is an http address then load directly
            //   else look the image up in the card art configuration
            if (!TextUtils.isEmpty(thumbnail) && thumbnail.startsWith("http")) {
                ImageLoader.loadImage(thumbnail, holder.cardImage);
            } else {
                // Use the cards configuration to load the image
                ScriptManager context = ScriptManager.getInstance();
                PromoBanner banner = context.findItem("account_page_card_art", thumbnail);
                if (banner == null) {
                    return;
                }

                String imageUrl = banner.getImageUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                ImageLoader.loadImage(imageUrl, holder.cardImage);
                holder.cardImage.setContentDescription(banner.getAccessibilityLabel());
            }
        }

        /**
         * Null is treated as an empty list; the copy is made under the lock, then the ListView is
         * told to refresh.
         */
        void setItems(List<AccountSession.DualCard> items) {
            if (items == null) {
                items = new ArrayList<>();
            }
            synchronized (accounts) {
                accounts.clear();
                accounts.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    static class CardViewHolder {
        ImageView cardImage;
        TextView nameView;
        TextView idView;
        TextView balanceView;
    }
}
