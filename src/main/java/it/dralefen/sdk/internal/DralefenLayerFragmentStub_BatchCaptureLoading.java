/*
 * Builds a DralefenBatchCaptureLoadingLayerFragment through initLayerFields. It has no bundle
 * constructor, so the fragment's arguments are always set to null.
 */
package it.dralefen.sdk.internal;

class DralefenLayerFragmentStub_BatchCaptureLoading extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_BatchCaptureLoading(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenBatchCaptureLoadingLayerFragment fragment = new DralefenBatchCaptureLoadingLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
