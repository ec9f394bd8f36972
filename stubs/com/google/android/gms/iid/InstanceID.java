// Stand-in for Play services' InstanceID (com.google.android.gms:play-services-iid, not served): the id
// of this app installation, which image search's analytics send as installer_id, and tokens that let a
// push sender reach it (the plug-in's gcm classes). Each is made once, on this device, and kept in the
// app's private preferences until the app's data is cleared. Only the members the callers use.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context)
    {
        if (instance == null)
            instance = new InstanceID(context);
        return instance;
    }

    public String getId()
    {
        return stored("id", "");
    }

    /**
     * Blocking in the real library, which asks the server; here the token is made on this device.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        return stored("token|" + authorizedEntity + "|" + scope, ":" + authorizedEntity);
    }

    private synchronized String stored(String key, String suffix)
    {
        String value = prefs.getString(key, null);
        if (value == null)
        {
            value = UUID.randomUUID() + suffix;
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
