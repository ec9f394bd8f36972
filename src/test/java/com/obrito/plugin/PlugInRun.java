package com.obrito.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import com.obrito.example.ExampleHostActivity;
import com.welsavel.sdk.SdkRun;

import it.dralefen.sdk.ImageSearchRun;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.AndroidKeyStoreProvider;
import standin.PlayServicesInstanceId;
import standin.ShadowGooglePlayServicesUtil;
import standin.Standins;
import standin.Store;

/**
 * Starts the stand-in servers and the example host for a test or the start, as the app is launched:
 * the host starts the plug-in with the client that stubs/standin/data registers and the stand-in's
 * host name, then the main looper runs until the plug-in has initialized and its screen has settled.
 */
public final class PlugInRun {
    public static final String USER = "standin.user";
    public static final String PASSWORD = "Standin-pass1";

    public static Standins servers;
    /** The plug-in's callbacks to the host in this process, in order, as a second listener of the host hears them. */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private static ActivityController<ExampleHostActivity> host;
    private static final SynchronyPlugIn.ConfigListener recorder = new SynchronyPlugIn.ConfigListener() {
        @Override
        public void onConfigUpdated() {
            events.add("configUpdated");
        }

        @Override
        public void onLogInStatusChanged(boolean loggedIn) {
            events.add("logInStatusChanged " + loggedIn);
        }

        @Override
        public void onPluginInitializeComplete(boolean success) {
            events.add("initializeComplete " + success);
        }
    };

    private PlugInRun() {
    }

    /**
     * Fresh stand-in servers and a device with Play services, for a test to set what they serve
     * before it launches the host.
     */
    public static Standins servers() throws Exception {
        host = null;
        ShadowGooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        Standins.stop();
        servers = Standins.start(true);
        return servers;
    }

    /** Makes Google Play services' package, which sends pushes, known to the device, and its instance-id service answer. */
    public static void playServicesForPushes() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        playServices.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(playServices);
        PlayServicesInstanceId.install(app);
    }

    /** Fresh stand-in servers, then the example host. */
    public static ExampleHostActivity start() throws Exception {
        servers();
        return launch();
    }

    /**
     * The example host in a new process of the app: the last one ends, and with it the plug-in that
     * it started; the app's files (its preferences) stay.
     */
    public static ExampleHostActivity launch() throws Exception {
        return launch("");
    }

    /** The same, the host passing a sender id for pushes (empty for none). */
    public static ExampleHostActivity launch(String pushSenderId) throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        ScriptManager last = (ScriptManager) field(ScriptManager.class, "instance").get(null);
        if (last != null) {
            Thread timer = (Thread) field(SessionTimer.class, "thread").get(last.sessionTimer);
            if (timer != null) {
                timer.interrupt();
            }
            field(ScriptManager.class, "instance").set(null, null);
            field(PlugInConfig.class, "instance").set(null, null);
            SypiInitializer.initInProgress.set(false);
        }
        field(LocationTracker.class, "lastLatitude").set(null, 0d);
        field(LocationTracker.class, "lastLongitude").set(null, 0d);
        ImageSearchRun.newProcess();
        events.clear();
        SynchronyPlugIn.addConfigListener(recorder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
                .putExtra(ExampleHostActivity.EXTRA_ENVIRONMENT, SdkRun.CLIENT_ID)
                .putExtra(ExampleHostActivity.EXTRA_CLIENT_NAME, SdkRun.CLIENT_NAME)
                .putExtra(ExampleHostActivity.EXTRA_CLIENT_KEY, SdkRun.CLIENT_KEY)
                .putExtra(ExampleHostActivity.EXTRA_HOST_NAME, servers.apiHostName().replace("https://", ""))
                .putExtra(ExampleHostActivity.EXTRA_PUSH_SENDER_ID, pushSenderId)
                .putExtra(ExampleHostActivity.EXTRA_IMAGE_SEARCH_HOST, servers.imageSearchHost())
                .putExtra(ExampleHostActivity.EXTRA_IMAGE_SEARCH_ACCOUNT, ImageSearchRun.ACCOUNT_ID)
                .putExtra(ExampleHostActivity.EXTRA_IMAGE_SEARCH_KEY, ImageSearchRun.API_KEY)
                .putExtra(ExampleHostActivity.EXTRA_IMAGE_SEARCH_SPACE, ImageSearchRun.SPACE_ID);
        host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        settle();
        return host.get();
    }

    /** The user leaves the host for a while and comes back; meanwhile the host does what it is given to. */
    public static void leaveAndReturn(Runnable meanwhile) throws Exception {
        host.pause().stop();
        meanwhile.run();
        host.restart().resume();
        settle();
    }

    /** An intent that starts the host while it is on top (a tapped notification's): it gets it as a new intent. */
    public static void open(Intent intent) throws Exception {
        host.newIntent(intent);
        settle();
    }

    public static <T extends View> T view(int id) {
        return host.get().findViewById(id);
    }

    /** The text that the view of this id shows. */
    public static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps the view (a row, when it is in a list), then lets the screen settle. */
    public static void tap(View view) throws Exception {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            view.performClick();
        }
        settle();
    }

    /** Taps the link in the view's text (its first clickable span), then lets the screen settle. */
    public static void tapLink(int id) throws Exception {
        TextView view = view(id);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        settle();
    }

    /**
     * Logs in on the login screen.
     * @return the id of the stand-in's session that the plug-in then holds (in its auth object), or null
     */
    public static String logIn(String user, String password) throws Exception {
        ((TextView) view(R.id.usernameField)).setText(user);
        ((TextView) view(R.id.passwordField)).setText(password);
        tap(view(R.id.loginButton));
        JsonObject auth = ScriptManager.sharedInstance().getProfileJson();
        return auth == null ? null : auth.get("session").getAsString();
    }

    /**
     * Makes this a device with a fingerprint sensor, one fingerprint enrolled, a secure lock screen
     * and a keystore.
     * @return the sensor, which a test tells when a finger touches it
     */
    public static ShadowFingerprintManager fingerprintSensor() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        AndroidKeyStoreProvider.install();
        return sensor;
    }

    /** The stand-in's record of this device. */
    public static Store.Device device() {
        return servers.store.findDevice(ScriptManager.sharedInstance().getSdk().getConfigManager().getCredentialData().getDeviceId());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds (30 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until the plug-in has initialized, its progress overlay is down and the
     * host's screen has stayed the same for a while.
     */
    public static void settle() throws Exception {
        String last = null;
        for (int i = 0; i < 100; i++) {
            waitUntil(() -> ScriptManager.sharedInstance().getSypiInitializer().isReady()
                    && !host.get().findViewById(R.id.sypi_fragment_progress).isShown());
            String now = screen(host.get());
            if (now.equals(last)) {
                return;
            }
            last = now;
            for (int j = 0; j < 30; j++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
    }

    /**
     * What the screen shows: each visible view (shown and of some size) with an id or a text, one a
     * line, indented by nesting; then each dialog shown over it.
     */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), true, 0, out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                out.append("dialog:\n");
                print(dialog.getWindow().getDecorView(), false, 1, out);
            }
        }
        return out.toString();
    }

    /** With laidOut, a view of no size is not printed (a dialog's window is not laid out here). */
    private static void print(View view, boolean laidOut, int depth, StringBuilder out) {
        if (!view.isShown() || laidOut && (view.getWidth() == 0 || view.getHeight() == 0)) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = "";
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = !TextUtils.isEmpty(textView.getText()) ? " \"" + textView.getText() + "\""
                    : !TextUtils.isEmpty(textView.getHint()) ? " hint \"" + textView.getHint() + "\"" : "";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth)).append(id.isEmpty() ? view.getClass().getSimpleName() : id).append(text).append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), laidOut, depth, out);
            }
        }
    }
}
