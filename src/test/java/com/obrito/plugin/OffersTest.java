package com.obrito.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.obrito.example.ExampleHostActivity;
import com.welsavel.sdk.pushnotification.GpPushNotification;
import com.welsavel.sdk.pushnotification.PushNotificationTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.PlayServicesLocation;

/**
 * The OFFERS tab lists the offers at stores within the config's distance of the device's
 * position (data/offers.json: one store a quarter mile away, one 31.5 miles, one 81 miles, beyond the
 * 50 of the config); an offer's details show its nearest store, which can be called or found, and
 * its perk code with a barcode; a push's PROMO link opens its offer; the list follows the location
 * permission and the position.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Test
    public void theOffersNearTheUserOpenWithTheirStoreAndTheirCode() throws Exception {
        ExampleHostActivity host = startAt(40.75, -73.99);
        PlugInRun.logIn(PlugInRun.USER, PlugInRun.PASSWORD);
        tapTab("Offers");
        assertEquals(List.of("20% off home goods", "$15 off garden tools", "Free delivery"), texts(R.id.sypi_offers_offer_text_title));

        PlugInRun.tap(((ViewGroup) PlugInRun.view(R.id.sypi_offers)).getChildAt(0));
        assertEquals("Show the code at the register to take 20% off one home goods purchase.",
                PlugInRun.text(R.id.sypi_offer_details_long_descr));
        assertEquals(List.of("Stand-in Store Midtown"), texts(R.id.sypi_offer_details_store_text_title));
        assertEquals("0.25", PlugInRun.text(R.id.sypi_offer_details_store_text_distance));
        ShadowActivity activity = shadowOf((Activity) host);
        PlugInRun.tap(PlugInRun.view(R.id.sypi_offer_details_store_button_call));
        Intent call = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:(555) 020-0501", call.getDataString());
        PlugInRun.tap(PlugInRun.view(R.id.sypi_offer_details_store_button_directions));
        assertEquals("http://maps.google.com/maps?daddr=350 Fifth Avenue, New York, NY 10118",
                activity.getNextStartedActivity().getDataString());

        PlugInRun.tap(PlugInRun.view(R.id.sypi_offer_details_button_code));
        assertTrue(PlugInRun.text(R.id.sypi_offer_code_text_code).matches("\\d{12}"));
        assertNotNull(((ImageView) PlugInRun.view(R.id.barcodeImage)).getDrawable());
    }

    @Test
    public void aPushesPromoLinkOpensItsOffer() throws Exception {
        ExampleHostActivity host = startAt(40.75, -73.99);
        JsonObject link = new JsonObject();
        link.addProperty("id", "42");
        link.addProperty("st", "PROMO");
        link.addProperty("sv", "7002");
        PlugInRun.open(new Intent(host, ExampleHostActivity.class).putExtra(PushNotificationTools.PN_OBJECT_KEY,
                (Parcelable) new GpPushNotification(link, "Spring is here")));
        assertEquals("$15 off garden tools", PlugInRun.text(R.id.sypi_offer_details_text_title));
        assertEquals(List.of("Stand-in Store Stamford"), texts(R.id.sypi_offer_details_store_text_title));
        assertEquals("31.54", PlugInRun.text(R.id.sypi_offer_details_store_text_distance));
    }

    @Test
    public void theListFollowsTheLocationPermissionAndThePosition() throws Exception {
        Location philadelphia = new Location("fused");
        philadelphia.setLatitude(39.95);
        philadelphia.setLongitude(-75.16);
        PlayServicesLocation.setLocation(philadelphia);
        ExampleHostActivity host = PlugInRun.start();
        tapTab("Offers");
        assertEquals("There are no offers near you right now.", PlugInRun.text(R.id.noOffersText));
        ShadowActivity.PermissionsRequest asked = shadowOf((Activity) host).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        PlugInRun.settle();
        assertEquals(List.of("Free gift wrapping", "Free delivery"), texts(R.id.sypi_offers_offer_text_title));

        Location midtown = new Location("fused");
        midtown.setLatitude(40.75);
        midtown.setLongitude(-73.99);
        PlayServicesLocation.setLocation(midtown);
        PlugInRun.settle();
        assertEquals(List.of("20% off home goods", "$15 off garden tools", "Free delivery"), texts(R.id.sypi_offers_offer_text_title));
    }

    /** The stand-in servers and the host, on a device at this position that lets the app read it. */
    static ExampleHostActivity startAt(double latitude, double longitude) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        PlayServicesLocation.setLocation(here);
        return PlugInRun.start();
    }

    /** Taps the tab of this label. */
    static void tapTab(String label) throws Exception {
        TabLayout tabs = PlugInRun.view(R.id.sypi_fragment_container_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.contentEquals(tabs.getTabAt(i).getText())) {
                PlugInRun.tap(tabs.getTabAt(i).view);
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** The texts of the shown views of this id, in order. */
    static List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        collect(PlugInRun.view(R.id.sypi_contentFrame), id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
