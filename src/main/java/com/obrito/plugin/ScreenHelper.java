package com.obrito.plugin;

/**
 * What PlugInScreen.createHelper() hands out; the first commit gives it no members and nothing
 * calls it.
 */
final class ScreenHelper {
}
