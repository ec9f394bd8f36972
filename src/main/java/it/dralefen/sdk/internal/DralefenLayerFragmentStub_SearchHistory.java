/*
 * Builds a DralefenSearchHistoryLayerFragment through initLayerFields. Without a bundle
 * constructor, the fragment always receives null arguments.
 */
package it.dralefen.sdk.internal;

class DralefenLayerFragmentStub_SearchHistory extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_SearchHistory(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenSearchHistoryLayerFragment fragment = new DralefenSearchHistoryLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
