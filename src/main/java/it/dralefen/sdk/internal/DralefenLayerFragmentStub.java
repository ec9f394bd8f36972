/*
 * Holds a view model, an event delegate, an optional arguments bundle and a labs manager until a
 * subclass's createFragment builds the concrete layer fragment. Each subclass then calls
 * initLayerFields to copy all four values into that fragment.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

abstract class DralefenLayerFragmentStub {
    DralefenLayerFragmentStub(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        // With no bundle, initLayerFields later calls setArguments(null) on the fragment.
        this(viewModel, eventDelegate, null);
    }

    DralefenLayerFragmentStub(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate, @Nullable Bundle args) {
        this.viewModel = viewModel;
        this.delegate = eventDelegate;
        this.args = args;
    }

    abstract DralefenBaseLayerFragment createFragment();

    /**
     * Call this before createFragment; otherwise the fragment receives a null labs manager.
     */
    public void setLabsManager(@Nullable LabsManager labsManager) {
        this.labsManager = labsManager;
    }

    private LabsManager labsManager;

    protected void initLayerFields(DralefenBaseLayerFragment fragment) {
        fragment.setArguments(args);
        fragment.setEventDelegate(delegate);
        fragment.setLabsManager(labsManager);
        fragment.setViewModel(viewModel);
    }

    private final DralefenLayerEventDelegate delegate;
    private final DralefenBaseLayerViewModel viewModel;
    private final Bundle args;
}
