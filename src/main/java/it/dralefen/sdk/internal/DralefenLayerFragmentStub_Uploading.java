/*
 * Builds a DralefenUploadingLayerFragment through initLayerFields; its arguments are always null,
 * and unlike its siblings the class is public.
 */
package it.dralefen.sdk.internal;

public class DralefenLayerFragmentStub_Uploading extends DralefenLayerFragmentStub {
    DralefenLayerFragmentStub_Uploading(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenUploadingLayerFragment fragment = new DralefenUploadingLayerFragment();

        initLayerFields(fragment);

        return fragment;
    }
}
