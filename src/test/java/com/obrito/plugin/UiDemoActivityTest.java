package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The plug-in's demo screen, opened by a host that started the plug-in in demo mode: its "Show
 * Dialog" button opens the amount dialog of a payment with the demo's amounts.
 */
@RunWith(RobolectricTestRunner.class)
public class UiDemoActivityTest {

    @Test
    public void showDialogOpensTheAmountDialogWithTheDemoAmounts() throws Exception {
        SynchronyPlugIn.setConfigured(true);
        try {
            PlugInRun.start();
            UiDemoActivity demo = Robolectric.buildActivity(UiDemoActivity.class).setup().get();
            assertEquals("Ui Demo", demo.getSupportActionBar().getTitle().toString());
            TextView show = (TextView) ((ViewGroup) ((ViewGroup) demo.findViewById(R.id.sypi_loginFrame)).getChildAt(0)).getChildAt(0);
            assertEquals("Show Dialog", show.getText().toString());

            show.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            RadioGroup amounts = dialog.findViewById(R.id.sypi_payment_dialog_amounts_list);
            assertEquals(4, amounts.getChildCount());
            assertEquals("$6133.09\nCurrent Balance", ((TextView) amounts.getChildAt(1)).getText().toString());
            amounts.check(amounts.getChildAt(1).getId());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        } finally {
            SynchronyPlugIn.setConfigured(false);
        }
    }
}
