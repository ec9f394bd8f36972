package it.dralefen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.util.DralefenLogger;
import it.dralefen.sdk.util.DralefenLogging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DralefenLoggingTest
{
    /** The host's logger: writes down each line with its level. */
    private static final class HostLogger implements DralefenLogger
    {
        final List<String> lines = new CopyOnWriteArrayList<>();

        @Override
        public void e(String tag, String message)
        {
            lines.add("E " + tag + ": " + message);
        }

        @Override
        public void e(String tag, String message, Throwable throwable)
        {
            e(tag, message);
        }

        @Override
        public void i(String tag, String message)
        {
            lines.add("I " + tag + ": " + message);
        }

        @Override
        public void i(String tag, String message, Throwable throwable)
        {
            i(tag, message);
        }

        @Override
        public void w(String tag, String message)
        {
            lines.add("W " + tag + ": " + message);
        }

        @Override
        public void w(String tag, String message, Throwable throwable)
        {
            w(tag, message);
        }
    }

    @Test
    public void theHostsLoggerGetsTheSdksLinesAtTheSetLevel() throws Exception
    {
        HostLogger logger = new HostLogger();
        DralefenLogging logging = DralefenLogging.getInstance();
        logging.setLogger(logger);
        try
        {
            assertSame(logger, logging.getLogger());
            // at DEBUG, the SDK's debug lines reach the host's logger as info
            logging.setLogLevel(DralefenLogging.DEBUG);
            Dralefen dralefen = ImageSearchRun.dralefen();
            ImageSearchRun.open(dralefen, ImageSearchRun.API_KEY);
            assertTrue(logger.lines.toString(), logger.lines.contains("I Dralefen: open: " + ImageSearchRun.ACCOUNT_ID));

            // at ERROR, only errors: a request started twice
            logging.setLogLevel(DralefenLogging.ERROR);
            logger.lines.clear();
            DralefenSearchRequest request = new DralefenSearchRequest.Builder().barcode("0012345678905").build();
            ImageSearchRun.Listener listener = new ImageSearchRun.Listener();
            DralefenSession session = dralefen.getDefaultSession();
            session.startSearchTask(request, "Barcode lookup", listener);
            assertNull(session.startSearchTask(request, "Barcode lookup", null));
            SdkRun.waitUntil(listener::ended);
            assertEquals("finished", listener.heard.get(listener.heard.size() - 1));
            assertTrue(logger.lines.contains("E Dralefen: search request has already been queued"));
            assertFalse(logger.lines.toString(), logger.lines.stream().anyMatch(line -> !line.startsWith("E ")));
        }
        finally
        {
            logging.setLogLevel(DralefenLogging.NONE);
        }
    }
}
