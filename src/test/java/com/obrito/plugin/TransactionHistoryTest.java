package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ACTIVITY tab lists the account's transactions of the period chosen among the server's
 * filters, the activity since the last statement first, and the server's message for a period with none.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {

    @Test
    public void theChosenPeriodListsItsTransactionsOrTheServersMessage() throws Exception {
        PlugInRun.start();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(1).select();
        PlugInRun.settle();
        assertEquals("Recent activity", text(R.id.sypi_activity_text_sort));
        assertEquals(Arrays.asList("Stand-in Store #12 12/10/2026 $45.20", "Online order 3317 12/07/2026 $19.99"), rows());

        choose("Statement closing 11/05/2026");
        assertEquals("Statement closing 11/05/2026", text(R.id.sypi_activity_text_sort));
        assertFalse(PlugInRun.view(R.id.activityList).isShown());
        assertEquals("There are no transactions on this statement.", text(R.id.sypi_activity_text_error));

        choose("Statement closing 12/05/2026");
        assertEquals(Arrays.asList("Payment - thank you 12/01/2026 -$100.00", "Stand-in Store #4 11/20/2026 $150.00",
                "Garden center 11/12/2026 $62.35"), rows());
        assertFalse(PlugInRun.view(R.id.sypi_activity_text_error).isShown());
    }

    /** Opens the filter, picks the period of this label and confirms it. */
    private static void choose(String label) throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.sypi_activity_button_sort));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView periods = dialog.getListView();
        for (int i = 0; i < periods.getCount(); i++) {
            if (label.equals(periods.getItemAtPosition(i))) {
                periods.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
    }

    /** What the rows of the transaction list show, scrolled or not: description, date and amount. */
    private static List<String> rows() {
        ListView list = PlugInRun.view(R.id.activityList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.sypi_activity_transaction_text_title) + " " + text(row, R.id.sypi_activity_transaction_text_date)
                    + " " + text(row, R.id.sypi_activity_transaction_text_amount));
        }
        return rows;
    }

    private static String text(int id) {
        return text(PlugInRun.view(R.id.sypi_contentFrame), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
