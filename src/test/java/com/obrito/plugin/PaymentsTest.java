package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The PAYMENT tab's list of payments; making, changing and deleting a payment; adding a bank
 * account to pay from; the answers of the stand-in's payment server that the screens act on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    private ExampleHostActivity host;

    @Test
    public void listsThePaymentsAndMakesOneThatLowersWhatIsOwed() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        assertEquals("Status: Posted", PlugInRun.text(R.id.sypi_payments_payment_text_status));
        assertEquals("$120.00", PlugInRun.text(R.id.sypi_payments_payment_text_amount));
        assertFalse(PlugInRun.view(R.id.sypi_payments_payment_layout_actions).isShown());

        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        assertEquals("$25.00", PlugInRun.text(R.id.sypi_payment_step0_text_amount));
        assertEquals("Checking (*6789)", PlugInRun.text(R.id.sypi_payment_step0_text_source));
        chooseAmount("40");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_button_next));
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        assertEquals("Your payment of $40.00 from Checking (*6789) was made on " + today + ".",
                PlugInRun.text(R.id.sypi_payment_rc_confirmation_text_scheduled));
        String confirmation = PlugInRun.text(R.id.sypi_payment_rc_confirmation_text_confirmation);
        assertEquals("$110.00", amounts(PlugInRun.USER).get("current_balance").getAsString());
        assertEquals("$1,890.00", amounts(PlugInRun.USER).get("available_credit").getAsString());

        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_rc_confirmation_button_payments));
        assertEquals("$40.00", PlugInRun.text(R.id.sypi_payments_payment_text_amount));
        assertEquals("Status: Pending", PlugInRun.text(R.id.sypi_payments_payment_text_status));
        assertEquals(confirmation, ScriptManager.getInstance().getPaymentManager().getScheduledPayments().get(0).getConfirmationNumber());
    }

    @Test
    public void anAmountAboveTheBalanceIsRefusedAndTheScreenStays() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        chooseAmount("150.01");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_button_next));
        assertTrue(PlugInRun.screen(host).contains("\"The amount can not be more than your current balance of $150.00.\""));
        assertTrue(PlugInRun.view(R.id.sypi_payment_step0_button_next).isShown());
        assertEquals("$150.00", amounts(PlugInRun.USER).get("current_balance").getAsString());
    }

    @Test
    public void changesAScheduledPaymentAndNoOtherCanBeScheduledMeanwhile() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        String day = schedulePayment();
        assertEquals(day, PlugInRun.text(R.id.sypi_payments_payment_text_date));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        assertTrue(PlugInRun.screen(host).contains("\"A payment of $40.00 is scheduled for " + day
                + ". You can change or delete it under Payment History.\""));
        assertTrue(PlugInRun.view(R.id.sypi_payment_button_pay).isShown());

        tapRowButton(R.id.sypi_payments_payment_button_edit);
        assertEquals("Edit Payment", PlugInRun.text(R.id.sypi_payment_step0_text_make_payment));
        assertEquals("$40.00", PlugInRun.text(R.id.sypi_payment_step0_text_amount));
        chooseAmount("65.5");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_button_next));
        assertEquals("$65.50", PlugInRun.text(R.id.sypi_payment_ps_confirmation_text_amount));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_ps_confirmation_button_payments));
        assertEquals("$65.50", PlugInRun.text(R.id.sypi_payments_payment_text_amount));
        assertEquals("Status: Scheduled", PlugInRun.text(R.id.sypi_payments_payment_text_status));
        assertEquals("$150.00", amounts(PlugInRun.USER).get("current_balance").getAsString());
    }

    @Test
    public void deletesAScheduledPayment() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        schedulePayment();
        tapRowButton(R.id.sypi_payments_payment_button_delete);
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        assertEquals("Status: Posted", PlugInRun.text(R.id.sypi_payments_payment_text_status));
        assertEquals(1, ScriptManager.getInstance().getPaymentManager().getScheduledPayments().size());
    }

    @Test
    public void aUserWithNoBankAccountAddsOneAndPaysFromIt() throws Exception {
        openPayments("standin.nobank", "Nobank-pass7");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        assertTrue(PlugInRun.screen(host).contains("\"Please add a bank account to pay from.\""));
        assertEquals("Where to find the numbers on a check", PlugInRun.view(R.id.sypi_payment_addbank_step1_image).getContentDescription());
        fillBankAccount("123000034", "987654321", "Household");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step1_button_next));
        assertEquals("123000034", PlugInRun.text(R.id.sypi_payment_addbank_step2_text_routing));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step2_button_confirm));
        assertEquals("Household (*4321)", PlugInRun.text(R.id.sypi_payment_step0_text_source));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_button_next));
        assertEquals("$270.00", amounts("standin.nobank").get("current_balance").getAsString());
    }

    @Test
    public void aBankOfUnknownRoutingNumberIsEnteredAgainAndOneOnTheListAlreadyGoesBack() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_layout_source));
        AlertDialog sources = shownDialog();
        sources.getListView().performItemClick(null, 1, 1);
        sources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        fillBankAccount("123000099", "55554444", "");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step1_button_next));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step2_button_confirm));
        AlertDialog error = shownDialog();
        assertEquals("We can not find a bank with the routing number 123000099. Please check it.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        assertEquals("55554444", PlugInRun.text(R.id.sypi_payment_addbank_step1_edittext_account));

        fillBankAccount("123000018", "000123456789", "");
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step1_button_next));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_addbank_step2_button_confirm));
        error = shownDialog();
        assertEquals("This bank account is on your list already.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.sypi_payment_step0_layout_source).isShown());
    }

    @Test
    public void anAccountThatTakesNoPaymentNowLeadsBackToTheList() throws Exception {
        openPayments(PlugInRun.USER, PlugInRun.PASSWORD);
        JsonObject account = PlugInRun.servers.store.user(PlugInRun.USER).getAsJsonArray("accounts").get(0).getAsJsonObject();
        String[][] cases = {
                {"online_payments", "false", "Payments for this account can not be made online. Please call us to make one."},
                {"current_balance", "$0.00", "Your balance is $0.00. There is nothing to pay."},
                {"current_balance", "-$20.00", "Your account has a credit balance of $20.00. There is nothing to pay."}};
        for (String[] change : cases) {
            (change[0].equals("online_payments") ? account : amounts(PlugInRun.USER)).addProperty(change[0], change[1]);
            PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
            AlertDialog error = shownDialog();
            assertEquals(change[2], ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            error.dismiss();
            assertTrue(PlugInRun.view(R.id.sypi_payment_button_pay).isShown());
            account.remove("online_payments");
        }
    }

    /** Logs in and opens the Payments tab. */
    private void openPayments(String user, String password) throws Exception {
        host = PlugInRun.start();
        PlugInRun.logIn(user, password);
        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(2).select();
        PlugInRun.settle();
    }

    /** On a payment screen: picks the amount to type in the amount dialog and types it. */
    private static void chooseAmount(String typed) throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_layout_amount));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.sypi_payment_dialog_amounts_edittext_custom)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
    }

    /** On a payment screen: picks the day this many days from today in the date picker. */
    private static Date chooseDate(int daysAhead) throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_layout_date));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlugInRun.settle();
        return day.getTime();
    }

    /** Makes a payment of $40.00 five days ahead, then goes back to the list; returns its date as the list shows it. */
    private String schedulePayment() throws Exception {
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_button_pay));
        chooseAmount("40");
        Date day = chooseDate(5);
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_step0_button_next));
        PlugInRun.tap(PlugInRun.view(R.id.sypi_payment_rc_confirmation_button_payments));
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day);
    }

    /** On the first step of adding a bank account: types its routing number, account number (twice) and nickname. */
    private static void fillBankAccount(String routing, String number, String nickname) throws Exception {
        ((TextView) PlugInRun.view(R.id.sypi_payment_addbank_step1_edittext_routing)).setText(routing);
        ((TextView) PlugInRun.view(R.id.sypi_payment_addbank_step1_edittext_account)).setText(number);
        ((TextView) PlugInRun.view(R.id.sypi_payment_addbank_step1_edittext_account_confirm)).setText(number);
        ((TextView) PlugInRun.view(R.id.sypi_payment_addbank_step1_edittext_nickname)).setText(nickname);
        PlugInRun.settle();
    }

    /** Taps a button of the first row of the payments list. */
    private static void tapRowButton(int id) throws Exception {
        PlugInRun.view(id).performClick();
        PlugInRun.settle();
    }

    private static AlertDialog shownDialog() {
        AlertDialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    private static JsonObject amounts(String user) {
        return PlugInRun.servers.store.user(user).getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("account_amounts");
    }
}
