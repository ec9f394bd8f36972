/*
 * Holds an ordered set of data collectors and runs them against one shared static ErrorReport,
 * then hands that report's values map back to the caller. Each collector runs in its own catch, so
 * a failure is noted in the report and the rest still run. The rebuild methods swap in a fresh
 * report and refill it only from the delayed collectors, so a later collectReport call adds to
 * what they left.
 */
package com.obrito.plugin;

import android.content.Context;

import com.iovation.mobile.android.details.RootProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectorRegistry {

    /**
     * Run first by collectReport, in the order the static block adds them.
     */
    public static final List<Collector> collectors = new ArrayList<Collector>();

    /**
     * Run after the plain collectors, and also the only ones the rebuild methods call collectExtra
     * on.
     */
    public static final List<ExtendedCollector> delayedCollectors = new ArrayList<ExtendedCollector>();

    /**
     * collectReport never resets this, so values pile up across calls until a rebuild method
     * replaces it.
     */
    public static ErrorReport report = new ErrorReport();

    static {
        collectors.add(new DeviceInfoCollector());
        collectors.add(new SystemInfoCollector());
        collectors.add(new NetworkCollector());
        collectors.add(new TelephonyCollector());
        collectors.add(new LocaleCollector());
        collectors.add(new BatteryCollector());
        collectors.add(new DisplayCollector());
        collectors.add(new StorageCollector());
        collectors.add(new SettingsCollector());
        collectors.add(new SensorCollector());
        collectors.add(new MemoryCollector());
        collectors.add(new AccountsPlugin());
        collectors.add(new RootProvider());
        collectors.add(new EmulatorCollector());
        collectors.add(new DeviceFlagsPlugin());
        collectors.add(new CameraInfoCollector());
        collectors.add(new LocationCollector());
        collectors.add(new TimeCollector());
        collectors.add(new InstalledPackagesCollector());

        delayedCollectors.add(new StoredStateCollector());
        delayedCollectors.add(new SessionStateCollector());
    }

    public static Map<String, String> collectReport(Context context) {
        // Start time for BBRT; for example, 1250 ms elapsed is stored as "1.25" seconds.
        long star = System.currentTimeMillis();
        String exceptions = "";
        for (Collector collector : collectors) {
            try {
                collector.collect(context, report);
            } catch (Throwable t) {
                // Builds a comma-terminated list such as "Name:NullPointerException,"; catching
                // Throwable keeps errors too from stopping the loop.
                exceptions += collector.getName() + ":" + t.getClass().getSimpleName() + ",";
                t.printStackTrace();
            }
        }
        for (ExtendedCollector collector : delayedCollectors) {
            try {
                collector.collect(context, report);
            } catch (Throwable t) {
                exceptions += collector.getName() + ":" + t.getClass().getSimpleName() + ",";
                t.printStackTrace();
            }
        }
        // EXCPT is written only when at least one collector failed.
        if (!exceptions.equals("")) {
            report.values.put("EXCPT", exceptions);
        }
        report.values.put("BBRT", Double.toString((double)(System.currentTimeMillis() - star) / 1000));
        // This is the shared report's own map, not a copy.
        return report.values;
    }

    public static void rebuildReport(Context context) {
        report = new ErrorReport();
        // Config is loaded before collectExtra runs; unlike collectReport, any exception here
        // reaches the caller.
        IovationConfigStore.loadConfig(context, report);
        for (ExtendedCollector collector : delayedCollectors) {
            collector.collectExtra(context, report);
        }
    }

    public static void rebuildDelayedReport(Context context) {
        // Same as rebuildReport but without loading config first.
        report = new ErrorReport();
        for (ExtendedCollector collector : delayedCollectors) {
            collector.collectExtra(context, report);
        }
    }
}
