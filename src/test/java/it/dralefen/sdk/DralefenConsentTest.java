package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.ui.DralefenActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DralefenConsentTest
{
    @Test
    public void theLensScreenAsksConsentToTheConfigsPolicyAndForgettingTheUserDeletesItsDataAndClosesImageSearch() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Dralefen dralefen = ImageSearchRun.dralefen();
        DralefenGDPRComplianceManager compliance = dralefen.getGDPRComplianceManager();
        compliance.setUserRequiresGDPRCompliance(true);
        compliance.setUserId("shopper-42");
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        assertNull(dralefen.getDefaultSession());

        new DralefenUI.ActivityLauncher(dralefen, DralefenActivityMode.PICKER).launch(app);
        Activity lens = Robolectric.buildActivity(DralefenActivity.class, shadowOf(app).getNextStartedActivity())
            .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Searching with images", ((TextView) lens.findViewById(R.id.dralefenPrivacyPolicy_textView_title)).getText().toString());
        assertEquals("Search images are kept for 30 days.", ((TextView) lens.findViewById(R.id.dralefenConsent_textView_body)).getText().toString());
        lens.findViewById(R.id.dralefenConsent_viewGroup_checkBoxContainer).performClick();
        lens.findViewById(R.id.dralefenPrivacyPolicy_viewGroup_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lens.findViewById(R.id.dralefenPrivacyPolicy_textView_title));
        assertTrue(compliance.getUserConsented());
        assertTrue(dralefen.getDefaultSession() != null);

        List<DralefenError> heard = new CopyOnWriteArrayList<>();
        compliance.optOutAndForgetUser(heard::add);
        SdkRun.waitUntil(() -> !heard.isEmpty());
        assertNull(heard.get(0));
        String fingerprint = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("shopper-42".getBytes(StandardCharsets.UTF_8))));
        List<String> forgotten = SdkRun.servers().imageSearch.reports.forgotten(ImageSearchRun.ACCOUNT_ID);
        assertEquals(fingerprint, forgotten.get(forgotten.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dralefen.isOpen());
        assertFalse(compliance.getUserConsented());
    }
}
