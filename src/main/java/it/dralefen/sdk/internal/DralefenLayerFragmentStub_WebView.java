/*
 * Builds a DralefenWebViewLayerFragment through initLayerFields. It has two constructors: one
 * leaves the fragment's arguments null, and the other passes the given bundle on.
 */
package it.dralefen.sdk.internal;

import android.os.Bundle;

class DralefenLayerFragmentStub_WebView extends DralefenLayerFragmentStub {

    DralefenLayerFragmentStub_WebView(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate) {
        super(viewModel, eventDelegate);
    }

    DralefenLayerFragmentStub_WebView(DralefenBaseLayerViewModel viewModel, DralefenLayerEventDelegate eventDelegate, Bundle args) {
        super(viewModel, eventDelegate, args);
    }

    @Override
    DralefenBaseLayerFragment createFragment() {
        final DralefenWebViewLayerFragment fragment = new DralefenWebViewLayerFragment();

        initLayerFields(fragment);
        return fragment;
    }
}
