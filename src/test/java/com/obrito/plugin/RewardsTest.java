package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.List;

import standin.OffersApi;
import standin.PlugInApi;

/**
 * With rewards_enabled the REWARDS tab shows the user's progress toward the next certificate,
 * the certificates to redeem (data/offers.json: two, one expiring within the config's 30 days), each
 * with its code and barcode, the past rewards (one expired, one redeemed) and the program's terms;
 * rewards that the server could not give are asked for again with Retry.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    @Test
    public void theRewardsTabShowsProgressCertificatesToRedeemAndPastRewards() throws Exception {
        ExampleHostActivity host = startWithRewards();
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        OffersTest.tapTab("Rewards");
        assertEquals("$35", PlugInRun.text(R.id.rewardValueText));
        assertEquals("120 points to your next reward", PlugInRun.text(R.id.rewardIndicatorFooter));
        assertEquals(List.of("$25 Reward", "$10 Reward"), OffersTest.texts(R.id.itemAmount));
        List<String> subtitles = OffersTest.texts(R.id.itemSubtitle);
        // the second expires in 20 days: within the config's 30
        assertFalse(subtitles.get(0), subtitles.get(0).contains("Expires soon"));
        assertTrue(subtitles.get(1), subtitles.get(1).endsWith(" | Expires soon"));

        PlugInRun.tap(PlugInRun.view(R.id.redeemButton));
        assertEquals("RW1001000025", PlugInRun.text(R.id.redeemCode));
        assertNotNull(((ImageView) PlugInRun.view(R.id.barcodeImage)).getDrawable());
        assertEquals(subtitles.get(0).replace("Use before", "Expires"), PlugInRun.text(R.id.expirationLabel));

        host.onBackPressed();
        PlugInRun.settle();
        PlugInRun.tap(PlugInRun.view(R.id.btnPastRewards));
        assertEquals(List.of("Certificate # RW1001000007", "Certificate # RW1001000003"), OffersTest.texts(R.id.tvCertNumber));
        assertEquals(List.of("Status: Expired", "Status: Redeemed"), OffersTest.texts(R.id.tvStatus));

        host.onBackPressed();
        PlugInRun.settle();
        PlugInRun.tap(PlugInRun.view(R.id.programDetails));
        assertEquals("Rewards program", PlugInRun.text(R.id.sypi_web_text_title));
        assertTrue(shadowOf((WebView) PlugInRun.view(R.id.sypi_web_view)).getLastLoadedUrl().endsWith("/rewards_program_terms"));
    }

    @Test
    public void rewardsThatCouldNotBeHadAreAskedForAgainOnRetry() throws Exception {
        ExampleHostActivity host = startWithRewards();
        PlugInRun.servers.api.register("get_rewards", call -> PlugInApi.apiError(503, "unavailable", "Try again later."));
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        OffersTest.tapTab("Rewards");
        assertFalse(PlugInRun.view(R.id.rewardsGroup).isShown());
        ViewGroup unavailable = PlugInRun.view(R.id.rewardsUnavailableGroup);
        PlugInRun.tap(unavailable.getChildAt(1));
        assertTrue(PlugInRun.screen(host).contains("\"Something went wrong. Please try again later.\""));

        ShadowDialog.reset();
        OffersApi.register(PlugInRun.servers.api, Paths.get("stubs/standin/data/offers.json"));
        PlugInRun.tap(unavailable.getChildAt(1));
        assertEquals(List.of("$25 Reward", "$10 Reward"), OffersTest.texts(R.id.itemAmount));
        assertFalse(PlugInRun.screen(host).contains("Something went wrong"));
    }

    /** The stand-in servers with rewards on in the plug-in's config, then the host. */
    private static ExampleHostActivity startWithRewards() throws Exception {
        PlugInRun.servers();
        JsonObject rewardsOn = new JsonObject();
        rewardsOn.addProperty("rewards_enabled", true);
        PlugInRun.servers.store.publishPlugInConfig(rewardsOn);
        return PlugInRun.launch();
    }
}
