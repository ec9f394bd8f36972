/*
 * Downloads a catalog from an endpoint URL into a file with a plain GET and 5-second timeouts,
 * sending no headers. download runs on the calling thread, logs and swallows any exception, and
 * writes only on a 2xx status, so a failed or non-2xx request leaves the file as it was and the
 * caller gets no signal. The open connection is kept in a field so tests can inspect it.
 */
package it.dralefen.sdk.internal;

import androidx.annotation.VisibleForTesting;

import it.dralefen.sdk.internal.util.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CatalogDownloadTask {

    private static final String TAG = "Dralefen.ImageMatching";
    private static final String METHOD_TYPE_GET = "GET";
    private static final int TIMEOUT = 5000;
    private final File file;
    private final String endpoint;
    private final String id;
    @VisibleForTesting HttpURLConnection connection;


    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public CatalogDownloadTask(File file, String endpoint, String id) {
        this.file = file;
        this.endpoint = endpoint;
        this.id = id;
    }

    void download(){
        Logging.getInstance().d(TAG, "execute: " + id);
        try {
            URL requestUrl = new URL(endpoint);
            connection  = openConnection(requestUrl);
            int responseCode = connection.getResponseCode();

            // Integer division accepts 200 to 299, so 206 is written while 301 is skipped.
            if (isSuccess(responseCode)) {
                writeCatalogToStorage(connection);
            }
            connection.disconnect();

        } catch (Exception e) {
            Logging.getInstance().e(TAG, "doInBackground", e);
        }
    }

    @VisibleForTesting
    HttpURLConnection openConnection(URL requestUrl) throws Exception{
        HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod(METHOD_TYPE_GET);
        return conn;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public boolean isSuccess(int responseCode) {
        return responseCode/100 == 2;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void writeCatalogToStorage(HttpURLConnection connection) throws Exception{
        InputStream inputStream = connection.getInputStream();
        // The output file is opened before copying starts, which creates or truncates it even if
        // the stream then yields nothing.
        FileOutputStream fileOut = new FileOutputStream(file.getPath());
        try {
            byte[] buffer = new byte[1024];
            int byteCount;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((byteCount = inputStream.read(buffer)) != -1) {
                fileOut.write(buffer, 0, byteCount);
            }
            fileOut.close();
        } catch (Exception e) {
            // On a copy failure the partial file is closed and deleted before the exception is
            // rethrown, so download only logs it and no truncated catalog is kept.
            fileOut.close();
            file.delete();
            throw e;
        }
        inputStream.close();
    }
}
