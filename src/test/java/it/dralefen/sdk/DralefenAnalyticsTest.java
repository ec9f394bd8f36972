package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.internal.analytics.AnalyticsDatabaseManager;
import it.dralefen.sdk.internal.analytics.AnalyticsEvent;
import it.dralefen.sdk.internal.analytics.AnalyticsUploadService;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ImageSearchReports;

@RunWith(RobolectricTestRunner.class)
public class DralefenAnalyticsTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private Dralefen open() throws Exception
    {
        Dralefen dralefen = ImageSearchRun.dralefen();
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        return dralefen;
    }

    private static ImageSearchReports reports() throws Exception
    {
        return SdkRun.servers().imageSearch.reports;
    }

    /** The actions stored in the SDK's database, read without making it (the SDK makes it). */
    private List<String> storedActions()
    {
        List<String> actions = new ArrayList<>();
        File file = app.getDatabasePath("DRALEFEN_ANALYTICS_DATABASE");
        if (!file.exists())
        {
            return actions;
        }
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = database.rawQuery("SELECT KEY_EVENT_JSON FROM TABLE_DRALEFEN_ANALYTICS_EVENTS", null))
        {
            while (events.moveToNext())
            {
                actions.add(JsonParser.parseString(events.getString(0)).getAsJsonObject().get("event_action").getAsString());
            }
        }
        catch (SQLiteException e)
        {
            // not made yet
        }
        return actions;
    }

    /**
     * Once these events are stored, lets the 10 s of the analytics timer pass and runs the upload
     * service that it starts, as Android does; the batch that the stand-in got.
     */
    private JsonObject upload(String... actions) throws Exception
    {
        SdkRun.waitUntil(() -> storedActions().containsAll(Arrays.asList(actions)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AnalyticsUploadService.class.getName(), started.getComponent().getClassName());
        int batches = reports().analytics(ImageSearchRun.ACCOUNT_ID).size();
        AnalyticsUploadService service = Robolectric.buildService(AnalyticsUploadService.class, started).create().startCommand(0, 1).get();
        SdkRun.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(batches + 1, reports().analytics(ImageSearchRun.ACCOUNT_ID).size());
        return reports().analytics(ImageSearchRun.ACCOUNT_ID).get(batches);
    }

    private static JsonObject event(JsonObject batch, String action)
    {
        for (JsonElement event : batch.getAsJsonArray("eventQueue"))
        {
            if (event.getAsJsonObject().get("event_action").getAsString().equals(action))
            {
                return event.getAsJsonObject();
            }
        }
        throw new AssertionError("No " + action + " in " + batch);
    }

    @Test
    public void aSearchsEventsAreUploadedToTheConfigsEndpointAndThenRemoved() throws Exception
    {
        Dralefen dralefen = open();
        ImageSearchRun.Listener listener = new ImageSearchRun.Listener();
        dralefen.getDefaultSession().startSearchTask(new DralefenSearchRequest.Builder().barcode("0614141000036").build(), "Barcode lookup", listener);
        SdkRun.waitUntil(listener::ended);

        JsonObject batch = upload("SearchTask - started", "SearchTask - results received");
        assertEquals(listener.response.getJobId(), event(batch, "SearchTask - results received").get("job_id").getAsString());
        JsonObject session = batch.getAsJsonObject("sessionData");
        assertEquals(ImageSearchRun.ACCOUNT_ID, session.get("dralefen_id").getAsString());
        assertEquals("5.7.0", session.get("dralefen_sdk_version").getAsString());
        assertTrue(storedActions().isEmpty());
    }

    @Test
    public void theHostsCommerceEventsCarryEachValueUnderItsKey() throws Exception
    {
        DralefenEventTracker tracker = open().getEventTracker();
        tracker.trackViewProductInformationTap("SNK-RED-42", "sku", "https://shop.example/sneaker");
        tracker.trackAddToCartTap("sneaker", "SNK-RED-42-EU43", "59.90", "EUR", 2);
        tracker.trackOrderSuccessfullyCompleted("order-77", "SNK-RED-42-EU43", "59.90", "EUR", "119.80", "9.58", "4.95", 2);

        JsonObject batch = upload("View Product Information - tap", "Add To Cart - tap", "Order - success");
        assertEquals(JsonParser.parseString("{item_id: 'SNK-RED-42', item_url: 'https://shop.example/sneaker'}"),
            event(batch, "View Product Information - tap").get("custom_dimensions"));
        assertEquals(JsonParser.parseString("{item_id: 'SNK-RED-42-EU43', item_revenue: '59.90', transaction_currency: 'EUR', item_quantity: 2}"),
            event(batch, "Add To Cart - tap").get("custom_dimensions"));
        assertEquals(JsonParser.parseString("{item_id: 'SNK-RED-42-EU43', item_revenue: '59.90', transaction_currency: 'EUR',"
                + " transaction_id: 'order-77', transaction_revenue: '119.80', transaction_tax: '9.58', transaction_shipping: '4.95', item_quantity: 2}"),
            event(batch, "Order - success").get("custom_dimensions"));
    }

    @Test
    public void aReopenedSdkTracksAndUploadsAsAFirstOpenDoes() throws Exception
    {
        // closed while the upload countdown of a tracked event runs
        Dralefen dralefen = open();
        dralefen.getEventTracker().trackZoomIn();
        dralefen.close();

        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        dralefen.getEventTracker().trackAddToListTap("SNK-RED-42", "sku", "https://shop.example/sneaker");
        assertEquals(2, upload("Zoom In - detected", "Add To List - tap").getAsJsonArray("eventQueue").size());
    }

    @Test
    public void eventsWaitForConsentAndAreDroppedWhileAnalyticsAreOff() throws Exception
    {
        Dralefen dralefen = ImageSearchRun.dralefen();
        DralefenGDPRComplianceManager compliance = dralefen.getGDPRComplianceManager();
        compliance.setUserRequiresGDPRCompliance(true);
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        DralefenEventTracker tracker = dralefen.getEventTracker();

        // kept, but not sent before the user consents
        tracker.trackZoomIn();
        SdkRun.waitUntil(() -> storedActions().contains("Zoom In - detected"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedService());

        compliance.setUserDidConsent(compliance.getPrivacyPolicy());
        tracker.trackZoomOut();
        assertEquals(2, upload("Zoom In - detected", "Zoom Out - detected").getAsJsonArray("eventQueue").size());

        // while analytics are off, nothing is kept or sent
        dralefen.setAnalyticsEnabled(false);
        tracker.trackTapToFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(storedActions().isEmpty());
    }

    @Test
    public void eventsOlderThanThirtyDaysAreDeletedUnsent() throws Exception
    {
        DralefenEventTracker tracker = open().getEventTracker();
        tracker.trackZoomOut();
        SdkRun.waitUntil(() -> storedActions().contains("Zoom Out - detected"));
        JsonObject stale = new JsonObject();
        stale.addProperty("event_action", "Zoom In - detected");
        stale.addProperty("event_category", "Camera Interaction");
        stale.addProperty("hit_timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
            .format(Instant.now().minus(Duration.ofDays(31))));
        new AnalyticsDatabaseManager(app).store(AnalyticsEvent.initWithJson(stale.toString(), 0));

        assertEquals(1, upload("Zoom Out - detected").getAsJsonArray("eventQueue").size());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(app.getDatabasePath("DRALEFEN_ANALYTICS_DATABASE").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(database, "TABLE_DRALEFEN_ANALYTICS_EVENTS"));
        database.close();
    }
}
