/*
 * Collector that adds two device flags to an error report, each written as "1" only when the
 * platform reports it, so an absent key means false or unsupported.
 */
package com.obrito.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public class DeviceFlagsPlugin implements Collector {

    @Override
    public String getName() {
        return "65dcaa";
    }

    @Override
    public void collect(Context context, ErrorReport report) {

        // isUserAGoat needs API 17, so older devices skip the UserManager lookup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if(um.isUserAGoat()) {
                report.values.put("AGOAT", "1");
            }
        }

        if(ActivityManager.isUserAMonkey()) {
            report.values.put("AMONK", "1");
        }

    }
}
