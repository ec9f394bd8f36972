package it.dralefen.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.ImageSearchRun;
import it.dralefen.sdk.R;
import it.dralefen.sdk.internal.config.ConfigHelper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DralefenUserFeedbackTest
{
    @Test
    public void aResultsStarRatingIsPostedWithItsSearch() throws Exception
    {
        Dralefen dralefen = ImageSearchRun.dralefen();
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        DralefenSessionInternal session = (DralefenSessionInternal) dralefen.getDefaultSession();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(205, 35, 45));
        ImageSearchRun.Listener listener = new ImageSearchRun.Listener();
        session.startSearchTask(new DralefenSearchRequest.Builder().bitmap(photo).build(), "Visual search", listener);
        SdkRun.waitUntil(listener::ended);
        DralefenSearchResponse response = listener.response;

        // the overlay that a result's feedback button opens, over the lens screen
        String operation = new DralefenSearchResponseHelper(new ConfigHelper(session.getDralefenContext().configManager))
            .getResultTypeForRawItemIndex(response, 0);
        DralefenUserFeedbackViewModel feedback = new DralefenUserFeedbackViewModel(photo, 0, response.getDatasetId(), response.getImageId(),
            response.getJobId(), "SNK-RED-42", "https://images.shop.example/red-sneaker.jpg", operation, session.getDralefenContext());
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feedback.createFragment()).commitNow();
        List<JsonObject> ratings = SdkRun.servers().imageSearch.reports.feedback(ImageSearchRun.ACCOUNT_ID);
        int before = ratings.size();
        screen.findViewById(R.id.dralefenStarRatingView_imageView_four).performClick();
        screen.findViewById(R.id.dralefenUserFeedback_viewGroup_submit).performClick();

        SdkRun.waitUntil(() -> ratings.size() > before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JsonParser.parseString("{image_id: '" + response.getImageId() + "', item_image_url: 'https://images.shop.example/red-sneaker.jpg',"
                + " operation: 'products', dataset_id: 'products', position: 0, job_id: '" + response.getJobId() + "', source: 'android_sdk', rating: 3}"),
            ratings.get(before));
    }
}
