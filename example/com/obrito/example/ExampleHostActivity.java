// The example host: plays the part of the C# app that loads the plug-in (not here), and no more.
// It starts the plug-in with the settings the app would pass, listens to it, shows its fragment and
// hands it back presses and permission results. The settings come from the launching intent's extras.
package com.obrito.example;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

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
        SynchronyPlugIn.addConfigListener(this);
        SynchronyPlugIn.start(this, getIntent().getIntExtra(EXTRA_ENVIRONMENT, -1),
                getIntent().getStringExtra(EXTRA_CLIENT_NAME), getIntent().getStringExtra(EXTRA_CLIENT_KEY),
                getIntent().getStringExtra(EXTRA_HOST_NAME), getIntent().getStringExtra(EXTRA_PUSH_SENDER_ID));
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
