/*
 * Builds the transaction activity screen and keeps the selected transaction filter across screen
 * rebuilds. createView remembers the newest view weakly and shows transactions for the selected
 * filter, defaulting to the first one; plug-in events then refresh that view. showFilterDialog
 * opens a single-choice dialog. Confirming a choice fetches history for that filter and posts it
 * on the dialog event bus, where this controller's bus listener stores it as the new selection. A
 * LOG_OUT event clears the selection, so the next view starts again from the first filter.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class TransactionsController implements PlugInEventListener, ScreenFactory<View>, DialogEventBus.DialogEventListener {

    private final ScriptManager plugin;
    private final AccountManager2 accountSource;
    private final TransactionHistoryManager transactionSource;
    /**
     * Weak, so a closed screen can be collected while this controller stays registered; only the
     * latest view is kept.
     */
    private WeakReference<ActivityView> viewRef = new WeakReference<>(null);
    private TransactionSummary.LabelValuePair selectedFilter = null;

    public TransactionsController(ScriptManager plugin) {
        this.plugin = plugin;
        this.accountSource = plugin.getAuthManager();
        this.transactionSource = plugin.getTransactionHistoryManager();
        this.plugin.addEventListener(this);

        DialogEventBus.addListener(this);
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public View createView(Context context) {
        ActivityView view = new ActivityView(context);
        ActivityView oldView = viewRef.get();

        // Unhooks the old view before replacing it, so only the current view calls back.
        if (oldView != null) {
            oldView.setSortListener(null);
        }
        viewRef = new WeakReference<>(view);

        view.setSortListener(this);
        view.bindLabels(plugin);
        // The selection survives view rebuilds and is filled from the first filter only when it is
        // unset.
        if (selectedFilter == null) selectedFilter = transactionSource.getFirstFilter();
        view.updateAccount(accountSource.getSession().getAccount());
        view.showTransactions(plugin, selectedFilter);
        int filterCount = transactionSource.getFilters().size();
        // For example, 0 filters hides no sort group flag-wise (visibility flag true) and disables
        // the button, while 3 filters gives false and enables it.
        view.setSortGroupVisibility(filterCount == 0);
        view.setSortButtonEnabled(filterCount >= 1);

        Analytics2.track("Activity");
        return view;
    }

    @Override
    public void onEvent(PlugInEventListener.PlugInEvent event) {
        // Cleared before the view check, so logout resets the filter even when no view exists.
        if (event.equals(PlugInEventListener.PlugInEvent.LOG_OUT)) {
            selectedFilter = null;
        }
        ActivityView view = viewRef.get();
        if (view == null) {
            return;
        }
        switch (event) {
            case TRANSACTION_HISTORY:
                view.showTransactions(this.plugin, selectedFilter);
                break;
            case ACCOUNT_INFO:
                view.updateAccount(accountSource.getSession().getAccount());
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(Object source, Object[] args) {
        // Receives every object posted on the dialog bus and keeps only filter selections; the
        // reset flow's success event, for example, is ignored.
        if (source != null && source instanceof TransactionSummary.LabelValuePair) {
            selectedFilter = (TransactionSummary.LabelValuePair) source;
        }
    }

    void showFilterDialog() {
        List<TransactionSummary.LabelValuePair> filters = transactionSource.getFilters();
        // No dialog is shown when there are no filters, which also keeps the dialog's
        // filters.get(0) fallback from running on an empty list.
        if (filters.isEmpty()) {
            return;
        }

        Analytics2.track("Activity", "Filter Transaction");
        ErrorDialogs.showCustomDialog(new TransactionFilterDialog(plugin, filters, selectedFilter));
    }

    static class TransactionFilterDialog implements DialogEventBus.DialogFactory {

        final ScriptManager plugin;
        final List<TransactionSummary.LabelValuePair> filters;
        final String[] labels;
        int selectedIndex = 0;

        TransactionFilterDialog(ScriptManager plugin, List<TransactionSummary.LabelValuePair> filters,
                                TransactionSummary.LabelValuePair currentSelected) {
            this.plugin = plugin;
            this.filters = filters;
            // With no current selection, the first filter is preselected.
            if (currentSelected == null) {
                currentSelected = filters.get(0);
            }

            int count = filters.size();
            labels = new String[count];

            for (int i = 0; i < count; i++) {
                TransactionSummary.LabelValuePair lvp = filters.get(i);
                labels[i] = lvp.getLabel();

                // Matches by value, ignoring case. If several filters match, the last one wins; if
                // none match, index 0 stays selected.
                if (lvp.getValue().equalsIgnoreCase(currentSelected.getValue())) {
                    selectedIndex = i;
                }
            }
        }

        @NonNull
        @Override
        public Dialog create(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(PlugInConfig.getInstance().getStringRes("act_filter_header_label_text",
                    R.string.sypi_transactions_filter));
            builder.setSingleChoiceItems(new CheckedStringAdapter(context, labels), selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a choice only records it; nothing is applied until OK is
                        // pressed.
                        selectedIndex = which;
                    }
                });
            builder.setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On OK, history is fetched for the chosen filter and the filter is posted on
                    // the bus, so the new selection reaches the controller through its bus
                    // listener, not directly.
                    TransactionSummary.LabelValuePair filter = filters.get(selectedIndex);
                    plugin.getTransactionHistoryManager().fetchHistory(filter.getValue());
                    DialogEventBus.notifyListeners(filter, null);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }
}
