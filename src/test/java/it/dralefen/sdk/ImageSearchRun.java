package it.dralefen.sdk;

import org.robolectric.RuntimeEnvironment;

import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.helpers.DralefenServerConfigHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntBinaryOperator;

/**
 * Opens image search as the host does, against the stand-in image-search API, with the account that
 * stubs/standin/data/imagesearch.json registers.
 */
public final class ImageSearchRun
{
    public static final String ACCOUNT_ID = "standin-account";
    public static final String API_KEY = "standin-image-key";
    public static final String SPACE_ID = "standin-space";

    private ImageSearchRun()
    {
    }

    /** Drops the last process's Dralefen (it holds that test's application): a new process has none. */
    public static void newProcess() throws Exception
    {
        Field instance = Dralefen.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A fresh Dralefen, pointed at the stand-in through the server config setting. */
    public static Dralefen dralefen() throws Exception
    {
        DralefenServerConfigHelper.getInstance().setServerConfig(new DralefenServerConfig(SdkRun.servers().imageSearchHost(), "https"));
        newProcess();
        return Dralefen.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens it with the account, this key and the space; the error its handler heard, or null. */
    public static DralefenError open(Dralefen dralefen, String apiKey) throws Exception
    {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<DralefenError> error = new AtomicReference<>();
        dralefen.open(ACCOUNT_ID, apiKey, SPACE_ID, e -> {
            error.set(e);
            done.set(true);
        });
        SdkRun.waitUntil(done::get);
        return error.get();
    }

    /** An NV21 frame (a camera's preview format) of this size, each pixel of the colour that rgb gives for it. */
    public static byte[] frame(int width, int height, IntBinaryOperator rgb)
    {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                int colour = rgb.applyAsInt(x, y);
                int r = colour >> 16 & 0xff;
                int g = colour >> 8 & 0xff;
                int b = colour & 0xff;
                frame[y * width + x] = (byte) (0.299 * r + 0.587 * g + 0.114 * b);
                if (x % 2 == 0 && y % 2 == 0)
                {
                    frame[width * height + y / 2 * width + x] = (byte) (128 + 0.5 * r - 0.419 * g - 0.081 * b);
                    frame[width * height + y / 2 * width + x + 1] = (byte) (128 - 0.169 * r - 0.331 * g + 0.5 * b);
                }
            }
        }
        return frame;
    }

    /** A host's task listener: writes down what it hears, in order. */
    public static final class Listener implements DralefenSearchTaskListener
    {
        public final List<String> heard = new CopyOnWriteArrayList<>();
        public volatile DralefenSearchResponse response;
        public volatile List<DralefenError> errors;

        @Override
        public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors)
        {
            this.errors = errors;
            heard.add("failed " + errors.get(0).getType());
        }

        @Override
        public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response)
        {
            this.response = response;
            heard.add("finished");
        }

        @Override
        public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ImageUploaded imageUploaded)
        {
            heard.add("image uploaded " + imageUploaded.getResponse().getImageId());
        }

        @Override
        public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.JobCreated jobCreated)
        {
            heard.add("job " + jobCreated.getJobId());
        }

        @Override
        public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.ResultsReceived resultsReceived)
        {
            heard.add("results " + resultsReceived.getResults().get(0).getItems().length());
        }

        @Override
        public void onDralefenSearchTaskReceivedUpdate(DralefenSearchTask task, DralefenSearchResponseUpdate.TagFound tagFound)
        {
            heard.add("tag " + tagFound.getTag());
        }

        /** Whether the task has ended, in a response or in errors. */
        public boolean ended()
        {
            return response != null || errors != null;
        }
    }
}
