/*
 * List view for the More screen. The enum lists every possible entry with its config label key,
 * fallback title and view id, and MenuAdapter holds the entries currently shown. Taps are passed
 * to a MorePresenter as the tapped enum entry. A caller sets the handler and the item list;
 * setItems replaces the adapter's list and refreshes the rows. Each row's text comes from
 * PlugInConfig, with the enum's title as the fallback.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The More Menu View
 */
public class MoreMenuView extends ListView {

    @SuppressWarnings("JavaDoc")
    enum MenuItem2 {

        ITEM_NOTIFICATIONS("more_mn_notificationsettings_label_text",
                "Notification settings",
                R.id.moreNotifications),

        ITEM_TERMS("more_mn_termsandcond_label_text",
                "Terms & conditions",
                R.id.moreTermsAndCond),

        ITEM_PRIVACY("more_mn_privacypolicy_label_text",
                "Privacy policy",
                R.id.morePrivacyPolicy),

        ITEM_CONTACT("more_mn_contactus_label_text",
                "Contact us",
                R.id.moreContactUs),

        ITEM_LOGOUT("more_mn_logout_label_text",
                "Log out",
                R.id.moreLogout),

        ITEM_LOGIN_SETTINGS("more_mn_loginsettings_label_text",
                "Log In Settings",
                R.id.moreLoginSettings),

        /**
         * These two entries carry no label key and no view id, unlike the ones above.
         */
        ITEM_TEST_PUSH_NOTIFICATION("", "Test Push Notification", 0),

        ITEM_COPY_DEVICE_ID("", "Copy Device Identifier", 0),
        ;

        @SuppressWarnings("JavaDoc")
        MenuItem2(String labelKey, String title, int labelId) {
            this.labelKey = labelKey;
            this.title = title;
            this.labelId = labelId;
        }

        /**
         * Key for looking up user-configured label
         */
        public final String labelKey;

        /**
         * Default title, if label is empty
         */
        public final String title;

        /**
         * View ID assigned to the item's label
         */
        public final int labelId;
    }

    private final MenuAdapter adapter;

    private final OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are dropped until a handler is set. The handler receives getItemAt's result,
            // which is null for a position outside the list.
            if (itemClickHandler != null) {
                itemClickHandler.handleMenuItem(adapter.getItemAt(position));
            }
        }
    };

    private MorePresenter itemClickHandler;

    /**
     * Constructs the view
     *
     * @param context the context
     */
    public MoreMenuView(Context context) {
        super(context);
        adapter = new MenuAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(itemClickListener);
    }

    /**
     * Sets a click event handler
     *
     * @param handler The click event handler object
     */
    void setItemClickHandler(MorePresenter handler) {
        itemClickHandler = handler;
    }

    /**
     * Changes the list of menu items
     *
     * @param items The menu items
     */
    void setItems(List<MenuItem2> items) {
        // Replaces the whole list rather than appending to it.
        adapter.setItems(items);
    }

    /**
     * Fixed message that is not looked up in the config.
     */
    void showCopiedToast() {
        Toast.makeText(getContext(), "Device ID has been copied to clipboard", Toast.LENGTH_SHORT)
                .show();
    }

    // =============================================================================================
    // Menu list adapter
    // =============================================================================================

    static class MenuAdapter extends BaseAdapter {

        final LayoutInflater inflater;
        /**
         * The list itself is the lock for setItems, getCount and getItemAt, so a count or lookup
         * never sees a list that is half replaced.
         */
        final List<MenuItem2> items = new ArrayList<>();

        MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setItems(List<MenuItem2> items) {
            // A null list is treated as empty, which clears the menu.
            if (items == null) {
                items = new ArrayList<>();
            }
            synchronized (this.items) {
                this.items.clear();
                this.items.addAll(items);
            }
            // The refresh is requested after the lock is released.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            synchronized (items) {
                return items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public MenuItem2 getItemAt(int position) {
            synchronized (items) {
                // Any failure, such as an index outside the list, returns null instead of
                // throwing.
                try {
                    return items.get(position);
                } catch (Throwable e) {
                    return null;
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // A row's id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation, the font color and the holder setup happen only when a new row is
            // created; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sypi_more_menu_item, parent, false);
                final MenuItemViewHolder holder = new MenuItemViewHolder();
                holder.label = convertView.findViewById(R.id.itemText);
                ColorStyles.applyFontColor(holder.label, "font_color");
                convertView.setTag(holder);
            }
            MenuItemViewHolder holder = (MenuItemViewHolder) convertView.getTag();
            holder.item = getItemAt(position);
            // The label takes the entry's own view id, so the logout row's label gets moreLogout;
            // the id changes whenever a recycled row shows another entry.
            holder.label.setId(holder.item.labelId);
            // Uses the configured value of the entry's key, or the enum title as fallback; for
            // example, ITEM_TERMS falls back to "Terms & conditions".
            holder.label.setText(PlugInConfig.getInstance()
                    .getString(holder.item.labelKey, holder.item.title));

            return convertView;
        }
    }

    /**
     * Caches a row's label and the entry it shows, so a recycled row skips findViewById.
     */
    static class MenuItemViewHolder {
        TextView label;
        MenuItem2 item;

        private MenuItemViewHolder() {
        }
    }
}
