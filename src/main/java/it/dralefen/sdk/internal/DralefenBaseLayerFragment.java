package it.dralefen.sdk.internal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.internal.analytics.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for layer fragments. The theme comes from SharedInstanceManager on attach. Listener,
 * delegate, view model and labs manager are set from outside and stay null until their setters
 * run.
 */
public abstract class DralefenBaseLayerFragment extends Fragment {

    protected DralefenThemeImpl theme;

    protected DralefenLayerListener layerListener;

    protected DralefenLayerEventDelegate eventDelegate;

    protected DralefenBaseLayerViewModel viewModel;

    protected LabsManager labsManager;

    /**
     * Called when the Fragment is being attached. Doesn't need to be called in implementations.
     * If overridden, needs to call super.onAttach(Context context).
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the shared theme to be a DralefenThemeImpl. If no theme was set, this
        // stays null.
        theme = (DralefenThemeImpl)SharedInstanceManager.getInstance().getDralefenTheme();
    }

    /**
     * Returns the ID of the Dralefen layer.
     */
    public abstract String getLayerId();

    /**
     * Called after the Fragment's view has been created. Doesn't need to be called in implementations.
     * If overridden, needs to call super.onViewCreated(View view, @Nullable Bundle savedInstanceState).
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports a layer-presented event for every layer. The job id may be null when there are
        // no arguments. The shared event reporter must be set before any layer view is created.
        Map<String, Object> properties = new HashMap<>();
        properties.put("layer_id", getLayerId());
        getEventReporter().track(LayerDescriptor.layerPresented(), getJobId(), properties);
    }

    /**
     * Sets the labs manager used by this layer.
     */
    public void setLabsManager(@Nullable LabsManager labsManager) {
        // Null is accepted and simply stored.
        this.labsManager = labsManager;
    }

    /**
     * Sets the delegate that receives this layer's events.
     */
    public void setEventDelegate(DralefenLayerEventDelegate layerEventDelegate) {
        this.eventDelegate = layerEventDelegate;
    }

    /**
     * Sets the listener for this layer.
     */
    public void setLayerListener(DralefenLayerListener layerListener) {
        this.layerListener = layerListener;
    }

    /**
     * Sets the view model backing this layer.
     */
    public void setViewModel(DralefenBaseLayerViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @VisibleForTesting
    public String getJobId() {
        // Null when there are no arguments or the "KEY_JOB_ID" entry is absent.
        return getArguments() != null ? getArguments().getString("KEY_JOB_ID") : null;
    }

    /**
     * Returns a boolean value indicating whether the back button was implemented by the Fragment.
     * Default is false, but if implementation wants to override back button behavior, should be
     * overridden to return true.
     */
    public boolean onBackPressed() {
        return false;
    }

    @VisibleForTesting
    public EventReporter getEventReporter() {
        // Looked up from the singleton on each call rather than cached, so it reflects the latest
        // setEventReporter.
        return SharedInstanceManager.getInstance().getEventReporter();
    }
}
