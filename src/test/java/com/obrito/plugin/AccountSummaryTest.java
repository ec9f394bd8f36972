package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ACCOUNT tab shows the chosen card's account as the server's account_fetch gives it: its
 * balances, minimum payment and due date, its card art and a banner (images served by the stand-in),
 * and the pay button.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSummaryTest {

    @Test
    public void theChosenCardsSummaryIsFetchedWithItsCardArtAndBanner() throws Exception {
        logInWithCode("standin.cards", "Cards-pass2", "(555) 010-1002");
        // a purchase posts while the user chooses the card: the summary shows the fetched balance
        JsonObject amounts = PlugInRun.servers.store.user("standin.cards").getAsJsonArray("accounts").get(1)
                .getAsJsonObject().getAsJsonObject("account_amounts");
        amounts.addProperty("current_balance", "$825.00");
        amounts.addProperty("available_credit", "$3,175.00");
        PlugInRun.tap(((ListView) PlugInRun.view(R.id.cardList)).getChildAt(1));
        LoginOtpTest.enterSecurityCode("773");

        assertEquals("Ending in 7733", PlugInRun.text(R.id.sypi_account_text_ending));
        assertEquals("$825.00", PlugInRun.text(R.id.sypi_account_text_current_balance));
        assertEquals("$3,175.00", PlugInRun.text(R.id.sypi_account_text_available_credit));
        assertEquals("$40.00", PlugInRun.text(R.id.sypi_account_text_min_payment_due));
        assertEquals("01/25/2027", PlugInRun.text(R.id.sypi_account_text_payment_due_date));
        assertEquals("Stand-in Store Card", ScriptManager.sharedInstance().getBannerManager().getAccountCardArt().getAccessibilityLabel());
        assertNotNull(((ImageView) PlugInRun.view(R.id.sypi_account_card_art)).getDrawable());
        assertEquals("Paperless statements", PlugInRun.view(R.id.sypi_account_banner_bottom).getContentDescription());
        assertNotNull(((ImageView) PlugInRun.view(R.id.sypi_account_banner_bottom)).getDrawable());
        assertTrue(PlugInRun.view(R.id.sypi_account_button_pay).isEnabled());
    }

    @Test
    public void anAccountWithNothingOwedShowsNoPaymentDueAndCannotBePaid() throws Exception {
        logInWithCode("standin.otp", "Otp-pass3", "(555) 010-1031");

        assertEquals("$0.00", PlugInRun.text(R.id.sypi_account_text_current_balance));
        assertEquals("No payment is due.", PlugInRun.text(R.id.sypi_account_text_no_payment_owed));
        assertTrue(PlugInRun.view(R.id.sypi_account_text_no_payment_owed).isShown());
        assertFalse(PlugInRun.view(R.id.sypi_account_min_payment_row).isShown());
        assertFalse(PlugInRun.view(R.id.sypi_account_text_payment_due_date_row).isShown());
        assertFalse(PlugInRun.view(R.id.sypi_account_button_pay).isEnabled());
    }

    @Test
    public void withTheTopBannerOnTheBannerTakesTheCardArtsPlace() throws Exception {
        JsonObject topBanner = new JsonObject();
        topBanner.addProperty("account_page_top_banner_enabled", true);
        PlugInRun.servers().store.publishPlugInConfig(topBanner);
        PlugInRun.launch();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);

        assertEquals("Pay online, any time", PlugInRun.view(R.id.sypi_account_banner_top).getContentDescription());
        assertNotNull(((ImageView) PlugInRun.view(R.id.sypi_account_banner_top)).getDrawable());
        assertFalse(PlugInRun.view(R.id.sypi_account_card_art).isShown());
        assertFalse(PlugInRun.view(R.id.sypi_account_banner_bottom).isShown());
    }

    /** Logs in on the started host with the code sent to the user's first phone by text. */
    private static void logInWithCode(String user, String password, String phone) throws Exception {
        PlugInRun.start();
        PlugInRun.logIn(user, password);
        PlugInRun.tap(PlugInRun.view(R.id.btnNext));
        LoginOtpTest.enterCode(PlugInRun.servers.store.codesSent.get(phone));
    }
}
