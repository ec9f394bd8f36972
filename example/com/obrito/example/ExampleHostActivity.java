// The example host: plays the part of the C# app that loads the plug-in (not here), and no more.
// It starts the plug-in with the settings the app would pass, listens to it, shows its fragment and
// hands it back presses, permission results and the intents of tapped push notifications. The settings come
// from the launching intent's extras.
package com.obrito.example;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.obrito.plugin.SynchronyPlugIn;
import com.obrito.plugin.SynchronyPlugInFragment;

public class ExampleHostActivity extends AppCompatActivity implements SynchronyPlugIn.ConfigListener {

    public static final String EXTRA_ENVIRONMENT = "environment";
    public static final String EXTRA_CLIENT_NAME = "clientName";
    public static final String EXTRA_CLIENT_KEY = "clientKey";
    /** The plug-in API's host, with its port when it has one (https:// is put in front). */
    public static final String EXTRA_HOST_NAME = "hostName";
    public static final String EXTRA_PUSH_SENDER_ID = "pushSenderId";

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
}
