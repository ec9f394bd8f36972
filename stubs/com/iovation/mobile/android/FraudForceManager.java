// Stand-in for the entry point of the closed device-profiling (fraud) SDK (not served), whose real
// collectors gather many device details into an encrypted "blackbox" that the server checks. Only the
// members the plug-in uses; the blackbox here is a plain encoding of a few details of this device.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

public class FraudForceManager
{
    private static final FraudForceManager INSTANCE = new FraudForceManager();

    private Context appContext;

    public static FraudForceManager getInstance()
    {
        return INSTANCE;
    }

    public void initialize(Context context)
    {
        appContext = context.getApplicationContext();
    }

    /**
     * The profile of this device and app: maker, model, OS level, device id, app, locale and time
     * zone, Base64-encoded.
     */
    public String getBlackbox(Context context)
    {
        Context ctx = context != null ? context.getApplicationContext() : appContext;
        String profile = "manufacturer=" + Build.MANUFACTURER
                + ";model=" + Build.MODEL
                + ";sdk=" + Build.VERSION.SDK_INT
                + ";android_id=" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID)
                + ";package=" + ctx.getPackageName()
                + ";locale=" + Locale.getDefault()
                + ";time_zone=" + TimeZone.getDefault().getID();
        return Base64.encodeToString(profile.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
