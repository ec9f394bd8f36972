/*
 * Builds a DralefenBatchCaptureListLayerFragment and wires it through initLayerFields. Its only
 * constructor requires an arguments bundle, which becomes the fragment's arguments.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;

class DralefenLayerFragmentStub_BatchCaptureList extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_BatchCaptureList(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate, Bundle args) {
        super(viewModel, eventDelegate, args);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenBatchCaptureListLayerFragment fragment = new DralefenBatchCaptureListLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
