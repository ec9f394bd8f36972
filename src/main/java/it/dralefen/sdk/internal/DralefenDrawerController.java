package it.dralefen.sdk.internal;

/**
 * Reads and moves the drawer's state (3 expanded, 4 collapsed, 5 hidden).
 */
interface DralefenDrawerController {
    int getDrawerState();

    void setDrawerState(int drawerState);

    /**
     * Hides the drawer whatever its configuration allows.
     */
    void resetDrawer();
}
