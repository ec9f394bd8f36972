/*
 * Static debug helpers; setEnvironment stores its value, get ignores its flag, and the toast and
 * server-config setters do nothing.
 */
package it.dralefen.sdk;

import android.content.Context;

public class DralefenDebug {

    static DralefenEnvironment environment;
    static DralefenServerConfig serverConfig;

    /**
     * inDebugMode is ignored; this returns the same as Dralefen.getInstance(context).
     */
    public static Dralefen get(Context context, boolean inDebugMode) {
        return Dralefen.getInstance(context);
    }

    public static void setEnvironment(DralefenEnvironment environment) {
        DralefenDebug.environment = environment;
    }

    public static void setServerConfig(DralefenServerConfig serverConfig) {}

    /**
     * Always false, whatever setDebugToastsEnabled was given.
     */
    public static boolean areDebugToastsEnabled() {
        return false;
    }

    public static void setDebugToastsEnabled(boolean debugToastsEnabled){}
}
