package com.obrito.plugin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * The fragment the host shows the plug-in in. It builds the plug-in's screen over the root layout,
 * hands it the fragment's resume and pause, and takes the Back key and permission results for it.
 */
public class SynchronyPlugInFragment extends Fragment {

    private static WeakReference<SynchronyPlugInFragment> activeInstance = new WeakReference<>(null);
    /** Watches the location for the offers; one with no client until a fragment is created. */
    private static LocationTracker helper = new LocationTracker();

    private PlugInScreen screen;

    public static Fragment getActiveInstance() {
        return activeInstance.get();
    }

    public static LocationTracker getHelper() {
        return helper;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activeInstance = new WeakReference<>(this);
        PlugInScreen.fragmentManagerRef = new WeakReference<>(getFragmentManager());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = ScriptManager.wrapWithTheme(inflater.getContext());
        ViewGroup root = (ViewGroup) inflater.cloneInContext(context).inflate(R.layout.sypi_fragment_container, container, false);
        helper = new LocationTracker(requireActivity());
        screen = ScriptManager.sharedInstance().createView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.connect();
        screen.onResume();
    }

    @Override
    public void onPause() {
        screen.onPause();
        helper.stopLocationUpdates();
        helper.disconnect();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        screen.detach();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (activeInstance.get() == this) {
            activeInstance = new WeakReference<>(null);
        }
        super.onDetach();
    }

    /**
     * For the host's Back handling.
     * @return true if the plug-in went back a step, false if the host should handle Back
     */
    public boolean onBackPressed() {
        if (screen == null || !screen.handleBack()) {
            return false;
        }
        screen.onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        ScriptManager.sharedInstance().onPermissionResult(requestCode, permissions, grantResults);
    }
}
