package it.dralefen.sdk.internal;

/**
 * A view group whose reveal manager clips its children while a reveal runs.
 */
interface CodeDetail_RevealViewGroup {
    CodeDetail_ViewRevealManager getViewRevealManager();
}
