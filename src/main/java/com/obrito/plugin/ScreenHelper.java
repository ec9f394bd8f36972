package com.obrito.plugin;

/**
 * What PlugInScreen.createHelper() hands out; it has no members and nothing calls it.
 */
final class ScreenHelper {
}
