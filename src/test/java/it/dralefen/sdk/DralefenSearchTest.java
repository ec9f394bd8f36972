package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.exception.DralefenErrorType;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DralefenSearchTest
{
    private DralefenSession openSession() throws Exception
    {
        Dralefen dralefen = ImageSearchRun.dralefen();
        ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
        return dralefen.getDefaultSession();
    }

    private static ImageSearchRun.Listener search(DralefenSession session, DralefenSearchRequest request, String workflow) throws Exception
    {
        ImageSearchRun.Listener listener = new ImageSearchRun.Listener();
        session.startSearchTask(request, workflow, listener);
        SdkRun.waitUntil(listener::ended);
        return listener;
    }

    private static String firstItem(ImageSearchRun.Listener listener, String key) throws Exception
    {
        return listener.response.getResults().get(0).getItems().getJSONObject(0).getString(key);
    }

    @Test
    public void searchesByBitmapImageUrlAndBarcodeReachTheListener() throws Exception
    {
        DralefenSession session = openSession();

        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(205, 35, 45));
        ImageSearchRun.Listener byImage = search(session, new DralefenSearchRequest.Builder().bitmap(photo).build(), "Visual search");
        String jobId = byImage.response.getJobId();
        String imageId = byImage.response.getImageId();
        assertEquals(Arrays.asList("job " + jobId, "image uploaded " + imageId, "tag sneaker", "results 1", "finished"), byImage.heard);
        assertEquals("SNK-RED-42", firstItem(byImage, "sku"));
        assertEquals("products", byImage.response.getDatasetId());

        ImageSearchRun.Listener byUrl = search(session,
            new DralefenSearchRequest.Builder().imageUrl("https://images.shop.example/blue-mug.jpg").build(), "Visual search");
        assertEquals("tag mug", byUrl.heard.get(2));
        assertEquals("MUG-BLU-03", firstItem(byUrl, "sku"));

        ImageSearchRun.Listener byBarcode = search(session, new DralefenSearchRequest.Builder().barcode("0614141000036").build(), "Barcode lookup");
        assertEquals(Arrays.asList("job " + byBarcode.response.getJobId(), "tag plant", "results 1", "finished"), byBarcode.heard);
        assertEquals("PLT-FRN-01", firstItem(byBarcode, "sku"));

        // listeners that stop listening once the search has ended each hear it end
        List<DralefenSearchTaskListener> ended = new CopyOnWriteArrayList<>();
        DralefenSearchTaskListener[] leaving = new DralefenSearchTaskListener[2];
        for (int i = 0; i < leaving.length; i++)
        {
            leaving[i] = new DralefenSearchTaskListenerAdapter()
            {
                @Override
                public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response)
                {
                    task.removeListener(this);
                    ended.add(this);
                }
            };
        }
        session.startSearchTask(new DralefenSearchRequest.Builder().barcode("0614141000036").build(), "Barcode lookup", leaving[0])
            .addListener(leaving[1]);
        SdkRun.waitUntil(() -> ended.size() == 2);
        assertEquals(2, ended.size());
    }

    @Test
    public void aSearchWithNoResultAnErrorOrNoAnswerFails() throws Exception
    {
        DralefenSession session = openSession();

        ImageSearchRun.Listener unknown = search(session, new DralefenSearchRequest.Builder().barcode("9780201379624").build(), "Barcode lookup");
        assertEquals("failed " + DralefenErrorType.WORKFLOW_OPERATION_NO_RESULTS, unknown.heard.get(unknown.heard.size() - 1));

        // the server's errors reach the listener: a visual search has no barcode to search by
        ImageSearchRun.Listener refused = search(session, new DralefenSearchRequest.Builder().barcode("0012345678905").build(), "Visual search");
        assertEquals(Arrays.asList("failed " + DralefenErrorType.UNKNOWN), refused.heard);
        assertTrue(refused.errors.get(0).getDetails(), refused.errors.get(0).getDetails().contains("nothing that workflow visual-search searches by"));

        // the lamp's lookup keeps the server silent for minutes after its tag; 30 s of silence end the task
        ImageSearchRun.Listener slow = new ImageSearchRun.Listener();
        session.startSearchTask(new DralefenSearchRequest.Builder().barcode("5901234123457").build(), "Barcode lookup", slow);
        SdkRun.waitUntil(() -> slow.heard.contains("tag lamp"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(2, slow.heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("failed " + DralefenErrorType.WORKFLOW_TIMEOUT, slow.heard.get(2));
    }
}
