package it.dralefen.sdk.internal;

/**
 * Told when the drawer settles open (3 expanded or 4 collapsed) or closed (5 hidden).
 */
public interface DralefenDrawerStateChangedListener {
    void onDrawerOpened(DralefenDrawer drawer, int drawerState);

    void onDrawerClosed(DralefenDrawer drawer);
}
