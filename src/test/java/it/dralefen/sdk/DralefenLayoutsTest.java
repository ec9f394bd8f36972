package it.dralefen.sdk;

import static java.util.Map.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DralefenLayoutsTest
{
    /**
     * Layouts that name image-search views not yet in the build, each with the classes (under
     * it.dralefen.sdk) it waits for. Take a layout off once its classes are in.
     */
    private static final Map<String, String> WAITING = Map.ofEntries(
            entry("activity_image_preview", "internal.DralefenTappableThumbnailRevealImageView"),
            entry("dralefen_batch_capture_list_header_item", "internal.DralefenDeleteWidget"),
            entry("dralefen_batch_capture_loading_list_item", "internal.DralefenRoundedRectImageView internal.DralefenSmallLoadingIndicator"),
            entry("dralefen_batch_capture_result_item", "internal.DralefenRoundedRectImageView"),
            entry("dralefen_drawer", "internal.DralefenHeightRatioCoordinatorLayout"),
            entry("dralefen_lens_view", "internal.DralefenCameraPreview"),
            entry("dralefen_search_history_list_item_active_search", "internal.DralefenRoundedRectImageView"),
            entry("dralefen_search_history_list_item_historic_search", "internal.DralefenRoundedRectImageView"),
            entry("dralefen_search_results_list_item_header", "internal.DralefenTappableThumbnail"),
            entry("dralefen_search_results_list_item_results_grid_item", "internal.DralefenAspectRatioFrameLayout"),
            entry("dralefen_web_view", "internal.DralefenFontTextView"),
            entry("fragment_dralefen", "internal.DralefenBarcodeScrim internal.DralefenFontTextView internal.DralefenGalleryPreview"
                    + " internal.DralefenLensViewInternal internal.LensPickerView internal.widget.bottomtoolbar.DralefenBottomToolbar"),
            entry("fragment_dralefen_batch_capture_list_layer", "internal.DralefenBatchCaptureStickyHeaderView"),
            entry("fragment_dralefen_batch_capture_loading_layer", "internal.DralefenDeleteWidget"),
            entry("fragment_dralefen_coaching_tips", "internal.DralefenFontTextView"),
            entry("fragment_dralefen_confirmation_dialog", "internal.DralefenFontTextView"),
            entry("fragment_dralefen_layer_presentation", "internal.DralefenDrawer"),
            entry("fragment_dralefen_list_layer", "internal.DralefenAspectRatioImageView internal.shimmer.DralefenShimmerFrameLayout"),
            entry("fragment_dralefen_loading_layer", "internal.DralefenTappableThumbnail"),
            entry("fragment_dralefen_user_feedback", "internal.DralefenFontTextView internal.DralefenStarRatingView"),
            entry("fragment_dralefen_web_view_layer", "internal.DralefenWebView"),
            entry("fragment_ui_mode_error", "internal.DralefenFontTextView"));

    @Test
    public void everyImageSearchLayoutInflates() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        int layouts = 0;
        for (Field field : R.layout.class.getFields())
        {
            String name = field.getName();
            if (!name.contains("dralefen") && !name.equals("activity_image_preview") && !name.equals("fragment_ui_mode_error"))
                continue;
            layouts++;
            if (WAITING.containsKey(name))
            {
                assertFalse(name + ": its classes are in the build, take it off WAITING", allInBuild(WAITING.get(name)));
                continue;
            }
            // a parent to attach to, for the layouts whose root is <merge>
            FrameLayout parent = new FrameLayout(context);
            LayoutInflater.from(context).inflate(field.getInt(null), parent, true);
            assertTrue(name, parent.getChildCount() > 0);
        }
        // the 46 layouts that the code names, and the empty state that two of them include
        assertEquals(47, layouts);
    }

    private static boolean allInBuild(String classes)
    {
        for (String name : classes.split(" "))
        {
            try
            {
                Class.forName("it.dralefen.sdk." + name);
            }
            catch (ClassNotFoundException e)
            {
                return false;
            }
        }
        return true;
    }
}
