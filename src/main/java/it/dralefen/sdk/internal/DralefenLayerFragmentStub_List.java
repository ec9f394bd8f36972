/*
 * Builds a DralefenListLayerFragment from a bundle plus a flag set at construction. createFragment
 * passes that flag to setShouldShowAutoLayer before initLayerFields copies in the shared fields.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;

class DralefenLayerFragmentStub_List extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_List(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate, Bundle args, boolean showAutoLayerIfSingleResult) {
        super(viewModel, eventDelegate, args);
        // Records the showAutoLayerIfSingleResult flag that the coordinator factory derives from
        // SINGLE capture mode.
        enabled = showAutoLayerIfSingleResult;
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenListLayerFragment fragment = new DralefenListLayerFragment();
        fragment.setShouldShowAutoLayer(enabled);

        initLayerFields(fragment);
        return fragment;
    }

    private boolean enabled;
}
