/*
 * Builds a DralefenErrorLayerFragment through initLayerFields; it takes no bundle, so the fragment
 * receives null arguments.
 */
package it.dralefen.sdk.internal;

class DralefenLayerFragmentStub_Error extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_Error(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenErrorLayerFragment fragment = new DralefenErrorLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
