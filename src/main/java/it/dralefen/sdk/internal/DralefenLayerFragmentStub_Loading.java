/*
 * Builds a DralefenLoadingLayerFragment through initLayerFields; it has no bundle constructor, so
 * the fragment's arguments are null.
 */
package it.dralefen.sdk.internal;

class DralefenLayerFragmentStub_Loading extends DralefenLayerFragmentStub {
    DralefenLayerFragmentStub_Loading(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenLoadingLayerFragment fragment = new DralefenLoadingLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
