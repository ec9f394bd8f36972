package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.obrito.example.ExampleHostActivity;
import com.obrito.plugin.PlugInRun;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntBinaryOperator;

/** The host's camera under image search's scanner, and the catalogs that its image matching uses. */
@RunWith(RobolectricTestRunner.class)
public class DralefenScannerTest
{
    /** The camera's preview size. */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private static ExampleHostActivity openHost() throws Exception
    {
        ExampleHostActivity host = PlugInRun.launch();
        PlugInRun.waitUntil(() -> host.imageSearchEvents.contains("open"));
        return host;
    }

    /** An NV21 frame of the preview's size, each pixel of the colour that rgb gives for it. */
    private static byte[] frame(IntBinaryOperator rgb)
    {
        return ImageSearchRun.frame(WIDTH, HEIGHT, rgb);
    }

    /** A frame of a white page with an EAN-13 barcode printed in its middle. */
    private static byte[] barcode(String ean)
    {
        BitMatrix bars = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 160);
        int left = (WIDTH - bars.getWidth()) / 2;
        int top = (HEIGHT - bars.getHeight()) / 2;
        return frame((x, y) -> x >= left && x < left + bars.getWidth() && y >= top && y < top + bars.getHeight()
            && bars.get(x - left, y - top) ? 0x000000 : 0xffffff);
    }

    /** The camera shows a frame: it fills the buffer that the scanner queued and hands it to the preview callback. */
    private static void show(Camera camera, byte[] frame)
    {
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        byte[] buffer = buffers.get(buffers.size() - 1);
        assertEquals("the queued buffer holds one frame", frame.length, buffer.length);
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        shadowOf(camera).invokePreviewCallback(buffer);
    }

    @Test
    public void aBarcodeThatTheCameraShowsIsDetectedAndSearchedAndTheHostHearsBoth() throws Exception
    {
        PlugInRun.servers();
        ExampleHostActivity host = openHost();
        Camera camera = Camera.open();
        host.scan(camera, "dralefen.1D");

        // the catalog lacks this book: its search fails, and the scanner goes on after its 3 s cooldown
        show(camera, barcode("9780201379624"));
        PlugInRun.waitUntil(() -> host.imageSearchEvents.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        show(camera, barcode("4006381333931"));
        PlugInRun.waitUntil(() -> host.imageSearchEvents.size() == 5);
        assertEquals(Arrays.asList("open",
            "detected DralefenBarcodeTypeEan13 9780201379624", "search failed: Workflow operation no results",
            "detected DralefenBarcodeTypeEan13 4006381333931", "found 1 under [mug]"), host.imageSearchEvents);
    }

    @Test
    public void theConfigsCatalogIsDownloadedAfterOpenAndFramesAreMatchedAgainstIt() throws Exception
    {
        PlugInRun.servers();
        File catalogs = new File(RuntimeEnvironment.getApplication().getFilesDir(),
            "it.dralefen.sdk/" + ImageSearchRun.ACCOUNT_ID + "/" + ImageSearchRun.SPACE_ID + "/catalogs");
        catalogs.mkdirs();
        // a catalog of an earlier config
        File stale = new File(catalogs, "products_1");
        Files.write(stale.toPath(), new byte[] {'{', '}'});
        ExampleHostActivity host = openHost();
        PlugInRun.waitUntil(() -> !stale.exists());
        assertEquals(Arrays.asList("products_" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse("2024-05-01T09:30:00.000").getTime()),
            Arrays.asList(catalogs.list()));

        Camera camera = Camera.open();
        host.scan(camera, "dralefen.2D");
        // the red sneaker fills the frame
        show(camera, frame((x, y) -> 0xc52530));
        PlugInRun.waitUntil(() -> host.imageSearchEvents.size() == 2);
        assertEquals(Arrays.asList("open", "found 1 under [sneaker]"), host.imageSearchEvents);
    }
}
