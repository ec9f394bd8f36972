package it.dralefen.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrito.example.ExampleHostActivity;
import com.obrito.example.ExampleLensActivity;
import com.obrito.plugin.PlugInRun;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenLensView;
import it.dralefen.sdk.DralefenTheme;
import it.dralefen.sdk.ImageSearchRun;
import it.dralefen.sdk.R;
import it.dralefen.sdk.internal.DralefenCameraPreview;
import it.dralefen.sdk.internal.DralefenTappableThumbnailPreviewActivity;
import it.dralefen.sdk.internal.LabsManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Image search's lens screen and lens view, opened from the example host's menu, on the device's camera. */
@RunWith(RobolectricTestRunner.class)
public class DralefenLensTest
{
    /** The colours of the catalog's red sneaker and blue mug (stubs/standin/data/imagesearch_catalog.json). */
    private static final int SNEAKER = 0xc52530;
    private static final int MUG = 0x2050c0;

    private final Application app = RuntimeEnvironment.getApplication();
    private ExampleHostActivity host;

    /** A device with a back camera, which the app may use. */
    @Before
    public void device()
    {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, back);
    }

    /** The host opens image search; then the user picks the menu item. */
    private void openHost(int menuItem) throws Exception
    {
        PlugInRun.servers();
        host = PlugInRun.launch();
        PlugInRun.waitUntil(() -> host.imageSearchEvents.contains("open"));
        shadowOf(host).clickMenuItem(menuItem);
    }

    /** The screen that the host's menu started, on the device's screen. */
    private <T extends Activity> T started(Class<T> screen) throws Exception
    {
        T activity = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
        // a device's window manager shows the window (Robolectric's leaves it hidden, and a hidden window measures no view added later)
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        PlugInRun.waitUntil(() -> false == activity.getWindow().getDecorView().isLayoutRequested());
        return activity;
    }

    /** The lens screen from the host's menu, its coaching tip seen. */
    private DralefenActivity lensScreen() throws Exception
    {
        openHost(com.obrito.plugin.R.id.example_lens);
        DralefenActivity lens = started(DralefenActivity.class);
        tap(lens.findViewById(R.id.dralefenCoachingTips_viewGroup_ok));
        return lens;
    }

    /** The camera of the lens's preview shows a frame of one colour, and the user taps the lens in its middle. */
    private static void searchByFrame(View lens, int colour) throws Exception
    {
        Field field = DralefenCameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(lens.findViewById(R.id.dralefenLensView_dralefenCameraPreview));
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = ImageSearchRun.frame(size.width, size.height, (x, y) -> colour);
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        byte[] buffer = buffers.get(buffers.size() - 1);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);
        long now = SystemClock.uptimeMillis();
        lens.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, lens.getWidth() / 2f, lens.getHeight() / 2f, 0));
        lens.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, lens.getWidth() / 2f, lens.getHeight() / 2f, 0));
    }

    /** Lets the screen run for a second of its clock and of the real one. */
    private static void settle() throws Exception
    {
        long end = System.currentTimeMillis() + 1000;
        PlugInRun.waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void tap(View view) throws Exception
    {
        view.performClick();
        settle();
    }

    private static String text(Activity activity, int id)
    {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** What the results list shows, once it shows a result in the open drawer, on the screen. */
    private static String results(Activity lens) throws Exception
    {
        PlugInRun.waitUntil(() -> text(lens, R.id.dralefenSearchResultsListItemResultsItem_textView_headline) != null);
        settle();
        int[] at = new int[2];
        lens.findViewById(R.id.dralefenSearchResultsListItemResultsItem_viewGroup_container).getLocationInWindow(at);
        assertTrue(at[1] < lens.getWindow().getDecorView().getHeight());
        return text(lens, R.id.dralefenSearchResultsListItemResultsCount_textView) + ": "
            + text(lens, R.id.dralefenSearchResultsListItemResultsItem_textView_headline) + ", "
            + text(lens, R.id.dralefenSearchResultsListItemResultsItem_textView_name);
    }

    @Test
    public void theLensScreenOpensFromTheHostsMenuWithItsCoachingTipAndSearchesWhereTheUserTaps() throws Exception
    {
        openHost(com.obrito.plugin.R.id.example_lens);
        DralefenActivity lens = started(DralefenActivity.class);
        assertEquals("Point at any item and tap to search", text(lens, R.id.dralefenCoachingTips_textView_headline));
        tap(lens.findViewById(R.id.dralefenCoachingTips_viewGroup_ok));
        assertEquals(null, lens.findViewById(R.id.dralefenCoachingTips_textView_headline));
        assertEquals("Tap an item to search for it", text(lens, R.id.dralefenBottomToolbar_textView_tooltip));

        searchByFrame(lens.findViewById(R.id.dralefen_dralefenLensView), SNEAKER);
        assertEquals("Found 1 result: Standin Shoes, Red canvas sneaker", results(lens));
        assertEquals("sneaker", text(lens, R.id.dralefenTag_textView));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsSearched() throws Exception
    {
        DralefenActivity lens = lensScreen();
        tap(lens.findViewById(R.id.dralefenBottomToolbar_viewGroup_photoGallery));
        Intent chooser = shadowOf(lens).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());

        Bitmap mug = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        mug.eraseColor(0xff000000 | MUG);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        mug.compress(Bitmap.CompressFormat.JPEG, 100, photo);
        // the gallery's photo, as the device's content resolver reads it
        Uri picked = Uri.parse("content://gallery.example/photos/42");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo.toByteArray()));
        shadowOf(lens).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        ViewGroup preview = lens.findViewById(R.id.dralefen_gallerySelection);
        assertTrue(preview.isShown());
        assertEquals("Tap the photo to search with it", ((TextView) preview.getChildAt(1)).getText().toString());
        tap(preview.getChildAt(0));
        assertEquals("Found 1 result: Standin Home, Blue stoneware mug", results(lens));
    }

    @Test
    public void aResultOpensInTheWebViewAndIsShared() throws Exception
    {
        DralefenActivity lens = lensScreen();
        searchByFrame(lens.findViewById(R.id.dralefen_dralefenLensView), SNEAKER);
        results(lens);
        tap(lens.findViewById(R.id.dralefenSearchResultsListItemResultsItem_viewGroup_container));
        WebView page = lens.findViewById(R.id.dralefenWebView_webView);
        assertEquals("https://shop.example/p/SNK-RED-42", shadowOf(page).getLastLoadedUrl());
        tap(lens.findViewById(R.id.dralefenWebView_viewGroup_share));
        Intent share = shadowOf(lens).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " https://shop.example/p/SNK-RED-42", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        // back returns to the list
        lens.onBackPressed();
        settle();
        assertEquals(false, lens.isFinishing());
        assertTrue(lens.findViewById(R.id.dralefenSearchResultsListItemResultsItem_viewGroup_container).isShown());
    }

    @Test
    public void aResultSwipedLeftIsRatedWithItsIdentifierAndImage() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(LabsManager.USER_FEEDBACK_ENABLED, true).commit();
        DralefenActivity lens = lensScreen();
        searchByFrame(lens.findViewById(R.id.dralefen_dralefenLensView), SNEAKER);
        results(lens);
        // the user swipes the result to the left, and rates it
        View row = lens.findViewById(R.id.dralefenSearchResultsListItemResultsItem_viewGroup_container);
        ViewGroup list = (ViewGroup) row.getParent();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 8; i++)
        {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, row.getWidth() * (0.9f - 0.1f * i), row.getTop() + row.getHeight() / 2f, 0));
        }
        settle();
        List<JsonObject> ratings = PlugInRun.servers.imageSearch.reports.feedback(ImageSearchRun.ACCOUNT_ID);
        int before = ratings.size();
        tap(lens.findViewById(R.id.dralefenStarRatingView_imageView_four));
        tap(lens.findViewById(R.id.dralefenUserFeedback_viewGroup_submit));
        PlugInRun.waitUntil(() -> ratings.size() > before);
        settle();
        // the stand-in gets the item's image; the rating's event, stored for upload, its identifier
        try (SQLiteDatabase events = SQLiteDatabase.openDatabase(app.getDatabasePath("DRALEFEN_ANALYTICS_DATABASE").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rated = events.rawQuery("SELECT KEY_EVENT_JSON FROM TABLE_DRALEFEN_ANALYTICS_EVENTS WHERE KEY_EVENT_JSON LIKE ?", new String[] {"%Feedback - submitted%"}))
        {
            assertTrue(rated.moveToLast());
            assertEquals(Arrays.asList("https://images.shop.example/red-sneaker.jpg", "SNK-RED-42"),
                Arrays.asList(ratings.get(before).get("item_image_url").getAsString(),
                    JsonParser.parseString(rated.getString(0)).getAsJsonObject().getAsJsonObject("custom_dimensions").get("item_id").getAsString()));
        }
    }

    @Test
    public void theSearchedImagesThumbnailOpensInItsPreview() throws Exception
    {
        DralefenActivity lens = lensScreen();
        searchByFrame(lens.findViewById(R.id.dralefen_dralefenLensView), SNEAKER);
        results(lens);
        View thumbnail = lens.findViewById(R.id.dralefenSearchResultsListItemHeader_imageView);
        tap(thumbnail);
        Activity preview = Robolectric.buildActivity(DralefenTappableThumbnailPreviewActivity.class,
            shadowOf(lens).getNextStartedActivity()).setup().get();
        settle();
        // the preview shows the image in the thumbnail's place
        assertTrue(preview.findViewById(R.id.dralefen_previewImageView).isShown());
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
        tap(preview.findViewById(R.id.dralefen_imageView_close));
        assertTrue(preview.isFinishing());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // opened again and the device turned, the preview shows the image again
        tap(thumbnail);
        Activity turned = Robolectric.buildActivity(DralefenTappableThumbnailPreviewActivity.class,
            shadowOf(lens).getNextStartedActivity()).setup().recreate().get();
        settle();
        assertNotNull(((ImageView) turned.findViewById(R.id.dralefen_previewImageView)).getDrawable());
    }

    @Test
    public void theHostsLensViewSearchesWhereTheUserTaps() throws Exception
    {
        openHost(com.obrito.plugin.R.id.example_lensView);
        ExampleLensActivity screen = started(ExampleLensActivity.class);
        searchByFrame(screen.findViewById(com.obrito.plugin.R.id.example_lensView), MUG);
        PlugInRun.waitUntil(() -> !screen.imageSearchEvents.isEmpty());
        assertEquals(Arrays.asList("found 1 under [mug]"), screen.imageSearchEvents);

        // a lens view that the host builds in code takes the lens too
        DralefenLensView built = new DralefenLensView(screen);
        built.init(Dralefen.getInstance(screen).getDefaultSession(), ExampleLensActivity.LENS);
        assertTrue(built.getCameraControls() instanceof DralefenCameraPreview);
    }

    @Test
    public void theHostsThemeStylesTheLensScreen() throws Exception
    {
        PlugInRun.servers();
        host = PlugInRun.launch();
        PlugInRun.waitUntil(() -> host.imageSearchEvents.contains("open"));
        DralefenTheme theme = Dralefen.getInstance(host).getTheme();
        theme.setString("string_appTitle", "Shop by photo");
        theme.setString("string_coachingTip_headline_visualSearch", "Tap what you like");
        shadowOf(host).clickMenuItem(com.obrito.plugin.R.id.example_lens);
        DralefenActivity lens = started(DralefenActivity.class);
        assertEquals("Shop by photo", text(lens, R.id.dralefen_textView_title));
        assertEquals("Tap what you like", text(lens, R.id.dralefenCoachingTips_textView_headline));
    }
}
