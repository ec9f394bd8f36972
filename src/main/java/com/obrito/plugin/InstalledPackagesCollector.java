package com.obrito.plugin;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstalledPackagesCollector implements Collector {
    public PackageManager packageManager;

    // Reports which of the configured packages are installed, comma separated.
    @Override
    public void collect(Context context, ErrorReport report) {
        // A null list adds nothing to the report. An empty list, or one with no installed matches,
        // puts "". For example, ["a.b", "c.d"] with only c.d installed gives "c.d".
        final String[] packages = AppConfig.getInstance().config.packageNames;
        packageManager = context.getPackageManager();

        if (packages == null)
            return;

        String detectedPackages = "";
        for (String packageName : packages) {
            boolean installed = false;

            try {
                // A package that is missing or not visible to this app throws
                // NameNotFoundException and is left out.
                packageManager.getPackageInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            if (installed) {
                if (!detectedPackages.isEmpty())
                    detectedPackages = detectedPackages + ",";

                detectedPackages = detectedPackages + packageName;
            }
        }

        report.values.put("PHMAI", detectedPackages);
    }

    @Override
    public String getName() {
        return "4ecedf";
    }
}
