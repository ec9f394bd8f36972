package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;
import com.obrito.plugin.widget.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On a retail card's gen5 backend the LOGIN tab starts with a loading screen that logs the user
 * in again (persistent login, after its tutorial, until the user opts out) or shows the snapshot of
 * the accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class PersistentLoginTest {

    @Test
    public void afterTheTutorialTheUserStaysLoggedInUntilOptingOut() throws Exception {
        logInOnGen5("pl_enabled");
        ((PagerContainer) PlugInRun.view(R.id.pagerContainer)).getViewPager().setCurrentItem(1);
        PlugInRun.settle();
        TextView getStarted = PlugInRun.view(R.id.linkStart);
        Spanned link = (Spanned) getStarted.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(getStarted);
        PlugInRun.settle();
        assertTrue(PlugInRun.view(R.id.sypi_account_text_ending).isShown());

        ExampleHostActivity host = PlugInRun.launch();
        assertTrue(PlugInRun.view(R.id.sypi_account_text_ending).isShown());
        String session = ScriptManager.sharedInstance().getProfileJson().get("session").getAsString();
        assertEquals(Long.valueOf(1001), PlugInRun.servers.store.findSession(session).userId);

        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        PlugInRun.settle();
        PlugInRun.tap(PlugInRun.view(R.id.moreLoginSettings));
        PlugInRun.tap(PlugInRun.view(R.id.persistSwitch));
        assertFalse(((CompoundButton) PlugInRun.view(R.id.persistSwitch)).isChecked());
        host = PlugInRun.launch();
        assertTrue(PlugInRun.view(R.id.loginButton).isShown());
        assertEquals("Plug-in ready, logged out", host.getSupportActionBar().getSubtitle().toString());
    }

    @Test
    public void theSnapshotShowsTheAccountsAndItsPaymentButtonLeadsThroughTheLoginToPayments() throws Exception {
        logInOnGen5("snapshot_enabled");

        PlugInRun.launch();
        SnapshotView snapshot = (SnapshotView) ((ViewGroup) PlugInRun.view(R.id.sypi_contentFrame)).getChildAt(0);
        ViewGroup rows = (ViewGroup) snapshot.getChildAt(0);
        assertEquals("Ending in 4411", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Available credit $1,850.00", ((TextView) rows.getChildAt(2)).getText().toString());
        TextView makePayment = (TextView) snapshot.getChildAt(2);
        assertEquals("Make a payment", makePayment.getText().toString());
        PlugInRun.tap(makePayment);
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        assertTrue(PlugInRun.view(R.id.sypi_payment_step0_text_make_payment).isShown());
    }

    /** Starts on a gen5 backend with this setting on, and logs in on its first launch. */
    private static void logInOnGen5(String setting) throws Exception {
        JsonObject gen5 = new JsonObject();
        gen5.addProperty("backend_type", "retail_card_gen5");
        gen5.addProperty(setting, true);
        PlugInRun.servers().store.publishPlugInConfig(gen5);
        PlugInRun.launch();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
    }
}
