package com.obrito.plugin;

import android.content.Context;

/**
 * A Collector that can also add further values to a report through collectExtra.
 */
public interface ExtendedCollector extends Collector {
    void collectExtra(Context context, ErrorReport report);
}
