/*
 * Contract for a named unit that writes its data into a shared ErrorReport.
 */
package com.obrito.plugin;

import android.content.Context;

public interface Collector {

    String getName();

    void collect(Context context, ErrorReport result);
}
