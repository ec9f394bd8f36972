package com.obrito.plugin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment for web scripts.
 */

public class ScriptDialogFragment extends DialogFragment {

    private WebPageView scriptView;
    private String scriptType;
    private String scriptValue;

    /**
     * Dialog must be created through this function.
     *
     * @param scriptType Dynamic asset type ID
     * @param scriptValue Dynamic asset tag/value
     */
    public static ScriptDialogFragment newInstance(@NonNull String scriptType, @NonNull String scriptValue) {
        // Rejects null or empty values, so a bad script fails when the dialog is created rather
        // than when it is shown.
        if (TextUtils.isEmpty(scriptType) || TextUtils.isEmpty((scriptValue))) {
            throw new IllegalArgumentException("Must have a script type & value");
        }
        Bundle args = new Bundle();
        // Arguments survive fragment recreation and fields do not, so onCreateView reads the
        // values back from here.
        args.putString("afd.sypi.script.type", scriptType);
        args.putString("afd.sypi.script.value", scriptValue);

        ScriptDialogFragment fragment = new ScriptDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame, drawn with the plug-in's base theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.sypi_BaseTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        //setup fullscreen on start
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The "" defaults turn missing keys into the IllegalStateException below.
        scriptType = args.getString("afd.sypi.script.type", "");
        scriptValue = args.getString("afd.sypi.script.value", "");
        if (TextUtils.isEmpty(scriptType) || TextUtils.isEmpty((scriptValue))) {
            throw new IllegalStateException("Must have a script type & value");
        }

        scriptView = new WebPageView(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scriptView.setLayoutParams(params);

        return scriptView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the dialog reloads the page.
        if (null != scriptView) {
            // scriptValue is loaded as the URL.
            scriptView.loadUrl(scriptValue);
            scriptView.setTitle("Apply");
        }
    }
}
