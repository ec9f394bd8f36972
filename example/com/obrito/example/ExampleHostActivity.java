// The example host: plays the part of the C# app that loads the plug-in (not here), and no more.
// It starts the plug-in with the settings the app would pass, listens to it, shows its fragment and
// hands it back presses, permission results and the intents of tapped push notifications; it opens image search
// with its own logger, starts image searches with its own task listener, and puts image search's scanner on its
// camera, listening to the session for detections and searches. The settings come from the launching intent's
// extras.
package com.obrito.example;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.obrito.plugin.R;
import com.obrito.plugin.SynchronyPlugIn;
import com.obrito.plugin.SynchronyPlugInFragment;

import it.dralefen.sdk.Dralefen;
import it.dralefen.sdk.DralefenActivityMode;
import it.dralefen.sdk.DralefenDetectionDescriptor;
import it.dralefen.sdk.DralefenScanner;
import it.dralefen.sdk.DralefenSearchRequest;
import it.dralefen.sdk.DralefenSearchResponse;
import it.dralefen.sdk.DralefenSearchTask;
import it.dralefen.sdk.DralefenSearchTaskListener;
import it.dralefen.sdk.DralefenSearchTaskListenerAdapter;
import it.dralefen.sdk.DralefenServerConfig;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.DralefenSessionListener;
import it.dralefen.sdk.DralefenSessionListenerAdapter;
import it.dralefen.sdk.DralefenUI;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenInvalidSessionException;
import it.dralefen.sdk.exception.DralefenNotOpenedException;
import it.dralefen.sdk.helpers.DralefenServerConfigHelper;
import it.dralefen.sdk.util.DralefenLogger;
import it.dralefen.sdk.util.DralefenLogging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExampleHostActivity extends AppCompatActivity implements SynchronyPlugIn.ConfigListener {

    public static final String EXTRA_ENVIRONMENT = "environment";
    public static final String EXTRA_CLIENT_NAME = "clientName";
    public static final String EXTRA_CLIENT_KEY = "clientKey";
    /** The plug-in API's host, with its port when it has one (https:// is put in front). */
    public static final String EXTRA_HOST_NAME = "hostName";
    public static final String EXTRA_PUSH_SENDER_ID = "pushSenderId";
    /** Image search's API host, with its port (https), and the account, API key and space it is opened with. */
    public static final String EXTRA_IMAGE_SEARCH_HOST = "imageSearchHost";
    public static final String EXTRA_IMAGE_SEARCH_ACCOUNT = "imageSearchAccount";
    public static final String EXTRA_IMAGE_SEARCH_KEY = "imageSearchKey";
    public static final String EXTRA_IMAGE_SEARCH_SPACE = "imageSearchSpace";

    private static final String PLUG_IN = "plugIn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String senderId = getIntent().getStringExtra(EXTRA_PUSH_SENDER_ID);
        if (!TextUtils.isEmpty(senderId)) {
            // The app's Firebase project (the C# app reads it from its google-services.json): its number is the
            // sender id, and its app id names it. Then the app registers for pushes.
            if (FirebaseApp.getApps(this).isEmpty()) {
                FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setGcmSenderId(senderId)
                        .setApplicationId("1:" + senderId + ":android:0").build());
            }
            startService(new Intent(this, ExampleRegistrationService.class));
        }
        SynchronyPlugIn.addConfigListener(this);
        SynchronyPlugIn.start(this, getIntent().getIntExtra(EXTRA_ENVIRONMENT, -1),
                getIntent().getStringExtra(EXTRA_CLIENT_NAME), getIntent().getStringExtra(EXTRA_CLIENT_KEY),
                getIntent().getStringExtra(EXTRA_HOST_NAME), senderId);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SynchronyPlugInFragment(), PLUG_IN).commit();
        }
        showState();
        openImageSearch();
    }

    @Override
    protected void onDestroy() {
        SynchronyPlugIn.removeConfigListener(this);
        super.onDestroy();
    }

    private SynchronyPlugInFragment plugIn() {
        return (SynchronyPlugInFragment) getSupportFragmentManager().findFragmentByTag(PLUG_IN);
    }

    /** A tapped push notification opens the host (it is single top): the plug-in shows what the push links to. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SynchronyPlugIn.handlePushIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (!plugIn().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        plugIn().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The host shows the plug-in's state and the user's login in its action bar.

    private String state = "starting";
    private boolean loggedIn;

    private void showState() {
        getSupportActionBar().setSubtitle("Plug-in " + state + (loggedIn ? ", logged in" : ", logged out"));
    }

    @Override
    public void onConfigUpdated() {
        state = "config updated";
        showState();
    }

    @Override
    public void onLogInStatusChanged(boolean loggedIn) {
        this.loggedIn = loggedIn;
        showState();
    }

    @Override
    public void onPluginInitializeComplete(boolean success) {
        state = success ? "ready" : "unavailable";
        showState();
    }

    // Image search: the host opens it with its own logger, starts searches with its own task listener
    // and scans with its camera, listening to the session; what it hears is kept in order.

    public final List<String> imageSearchEvents = new CopyOnWriteArrayList<>();

    private void openImageSearch() {
        DralefenLogging.getInstance().setLogger(imageSearchLogger);
        DralefenLogging.getInstance().setLogLevel(DralefenLogging.INFO);
        DralefenServerConfigHelper.getInstance().setServerConfig(
                new DralefenServerConfig(getIntent().getStringExtra(EXTRA_IMAGE_SEARCH_HOST), "https"));
        Dralefen.getInstance(this).open(getIntent().getStringExtra(EXTRA_IMAGE_SEARCH_ACCOUNT),
                getIntent().getStringExtra(EXTRA_IMAGE_SEARCH_KEY), getIntent().getStringExtra(EXTRA_IMAGE_SEARCH_SPACE),
                error -> imageSearchEvents.add(error == null ? "open" : "not open: " + error.getMessage()));
    }

    /** Starts an image search in the default session, followed by the host's task listener. */
    public DralefenSearchTask searchImages(DralefenSearchRequest request, String workflow) throws DralefenInvalidSessionException {
        return Dralefen.getInstance(this).getDefaultSession().startSearchTask(request, workflow, searchListener);
    }

    private final DralefenSearchTaskListener searchListener = new DralefenSearchTaskListenerAdapter() {
        @Override
        public void onDralefenSearchTaskFinished(DralefenSearchTask task, DralefenSearchResponse response) {
            imageSearchEvents.add(found(response));
        }

        @Override
        public void onDralefenSearchTaskFailed(DralefenSearchTask task, List<DralefenError> errors) {
            imageSearchEvents.add(failed(errors));
        }
    };

    /** The host's menu opens image search's lens screen, or its own screen with image search's lens view. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.example_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.example_lensView) {
            startActivity(new Intent(this, ExampleLensActivity.class));
            return true;
        }
        if (item.getItemId() != R.id.example_lens) {
            return super.onOptionsItemSelected(item);
        }
        try {
            new DralefenUI.ActivityLauncher(Dralefen.getInstance(this), DralefenActivityMode.PICKER).launch(this);
        } catch (ClassNotFoundException | DralefenNotOpenedException e) {
            imageSearchEvents.add("no lens screen: " + e.getMessage());
        }
        return true;
    }

    private static String found(DralefenSearchResponse response) {
        return "found " + response.getResults().get(0).getItems().length() + " under " + response.getTags();
    }

    private static String failed(List<DralefenError> errors) {
        return "search failed: " + errors.get(0).getMessage();
    }

    /**
     * Puts a scanner for the lens on the host's camera, in the default session, and follows that
     * session: the barcodes that it detects and the searches that it ends.
     */
    public DralefenScanner scan(Camera camera, String lensId) throws DralefenError, DralefenInvalidSessionException {
        DralefenSession session = Dralefen.getInstance(this).getDefaultSession();
        session.addListener(sessionListener);
        DralefenScanner scanner = session.createScanner(this, camera, lensId);
        scanner.resume();
        return scanner;
    }

    private final DralefenSessionListener sessionListener = new DralefenSessionListenerAdapter() {
        @Override
        public void didPerformDetection(DralefenSession session, DralefenDetectionDescriptor.DralefenBarcodeDetectionDescriptor detection) {
            imageSearchEvents.add("detected " + detection.getBarcode().getType() + " " + detection.getBarcode().getValue());
        }

        @Override
        public void onSessionDidFinishSearchTask(DralefenSession session, DralefenSearchTask task) {
            imageSearchEvents.add(task.getErrors() == null ? found(task.getResponse()) : failed(task.getErrors()));
        }
    };

    private static final String IMAGE_SEARCH_TAG = "ImageSearch";

    private final DralefenLogger imageSearchLogger = new DralefenLogger() {
        @Override
        public void e(String tag, String message) {
            Log.e(IMAGE_SEARCH_TAG, tag + ": " + message);
        }

        @Override
        public void e(String tag, String message, Throwable throwable) {
            Log.e(IMAGE_SEARCH_TAG, tag + ": " + message, throwable);
        }

        @Override
        public void i(String tag, String message) {
            Log.i(IMAGE_SEARCH_TAG, tag + ": " + message);
        }

        @Override
        public void i(String tag, String message, Throwable throwable) {
            Log.i(IMAGE_SEARCH_TAG, tag + ": " + message, throwable);
        }

        @Override
        public void w(String tag, String message) {
            Log.w(IMAGE_SEARCH_TAG, tag + ": " + message);
        }

        @Override
        public void w(String tag, String message, Throwable throwable) {
            Log.w(IMAGE_SEARCH_TAG, tag + ": " + message, throwable);
        }
    };
}
