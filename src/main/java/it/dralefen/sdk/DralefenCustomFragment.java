package it.dralefen.sdk;

import it.dralefen.sdk.ui.DralefenFragment;

/**
 * Base of a host's own lens fragment, which DralefenUI.FragmentLauncher builds by class name.
 */
public class DralefenCustomFragment extends DralefenFragment {
}
