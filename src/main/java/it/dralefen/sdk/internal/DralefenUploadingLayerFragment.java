/*
 * Shows an upload progress bar and passes the layer title to the layer listener, both driven by
 * observable properties on DralefenUploadingLayerViewModel. In onResume the fragment attaches its
 * observers and starts the view model's timers, and in onPause it detaches them and stops the
 * timers. As a result, updates reach the view only while the fragment is resumed.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import it.dralefen.sdk.R;

public class DralefenUploadingLayerFragment extends DralefenBaseLayerFragment {

    ProgressBar progressBar;

    /**
     * Progress arrives as a fraction and is scaled to an integer percent, for example 0.3f becomes
     * 30.
     */
    private DralefenViewModelObserver<Float> imageUploadProgressObserver = new DralefenViewModelObserver<Float>() {
        @Override
        public void onChanged(Float aFloat) {
            updateProgress(aFloat);
        }

        public void updateProgress(Float progress) {
            progressBar.setProgress((int) (progress * 100));
        }
    };

    private DralefenViewModelObserver<String> titleObserver = new DralefenViewModelObserver<String>() {
        @Override
        public void onChanged(String s) {
            updateTitle(s);
        }

        public void updateTitle(String title) {
            // Copying layerListener to a local makes the null check and the call use the same
            // reference, even if the field changes between them.
            DralefenLayerListener listener = layerListener;
            if (listener != null) {
                listener.onTitleUpdate(title);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dralefen_uploading_layer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.upload_progress);

        DralefenUploadingLayerViewModel vm = (DralefenUploadingLayerViewModel) viewModel;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewModel instanceof DralefenUploadingLayerViewModel) {
            DralefenUploadingLayerViewModel vm = (DralefenUploadingLayerViewModel) viewModel;

            // getTitle() also creates the title property lazily. setLayerTitle below writes to
            // that property directly, so this call must come first.
            vm.getImageUploadProgress().addObserver(imageUploadProgressObserver);
            vm.getTitle().addObserver(titleObserver);

            // The title is reset on every resume, which drops any trailing dots left from the
            // previous run.
            vm.setLayerTitle(getString(R.string.dralefen_layer_list_uploading));
            vm.startTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (viewModel instanceof DralefenUploadingLayerViewModel) {
            DralefenUploadingLayerViewModel vm = (DralefenUploadingLayerViewModel) viewModel;

            vm.getImageUploadProgress().removeObserver(imageUploadProgressObserver);
            vm.getTitle().removeObserver(titleObserver);
            // A later onResume calls startTimers again, which creates new timer objects rather
            // than reusing these.
            vm.stopTimers();
        }
    }

    @Override
    public String getLayerId() {
        return "dralefen.layer.default.uploading";
    }
}
