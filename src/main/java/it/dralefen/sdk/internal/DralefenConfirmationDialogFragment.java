/*
 * Confirmation dialog with two actions, both of which close it through the inherited animateOut.
 * The completion handler receives the inherited error field when the slide-down ends. Dismiss sets
 * a cancellation error first. Clear leaves the field as it was.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.dralefen.sdk.R;
import it.dralefen.sdk.exception.DralefenError;
import it.dralefen.sdk.exception.DralefenErrorType;

public class DralefenConfirmationDialogFragment extends DralefenDialogFragment {

    public DralefenConfirmationDialogFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dralefen_confirmation_dialog, container, false);
        v.findViewById(R.id.dralefenConfirmationDialog_viewGroup_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before animateOut, because the handler reads the error only when the
                // closing animation finishes.
                error = new DralefenError(DralefenErrorType.OPERATION_CANCELLED);
                animateOut();
            }
        });
        v.findViewById(R.id.dralefenConfirmationDialog_textView_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting an error, so the handler gets whatever the field already
                // holds, null unless set elsewhere.
                animateOut();
            }
        });

        return v;
    }
}
