/*
 * Shows an error screen with a single OK button, and tapping that button finishes the hosting
 * activity. The theme is read from the shared singleton in onAttach. That happens before the view
 * is built, so the theme is ready when the button background is tinted with the global accent
 * color.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;

public class DralefenUiModeErrorFragment extends Fragment {

    private DralefenThemeImpl theme;
    private ViewGroup okBtn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the shared theme to be a DralefenThemeImpl, and any other
        // implementation throws ClassCastException here.
        theme = (DralefenThemeImpl) SharedInstanceManager.getInstance().getDralefenTheme();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ui_mode_error, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        okBtn = view.findViewById(R.id.dralefenUiModeError_viewGroup_okButton);

        // SRC_IN keeps the background drawable's shape and alpha but replaces its colors with the
        // accent color.
        okBtn.getBackground().setColorFilter(theme.getGlobalAccentColor(), PorterDuff.Mode.SRC_IN);
        okBtn.setOnClickListener(okBtnClickListener);
    }

    private View.OnClickListener okBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    public static DralefenUiModeErrorFragment newInstance() {
        return new DralefenUiModeErrorFragment();
    }

}
