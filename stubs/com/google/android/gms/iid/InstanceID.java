// Stand-in for play-services-iid's InstanceID (not served): tokens that let a sender reach this app
// instance. A token is made once for each sender and scope and kept in prefs. Only the members the
// plug-in's gcm classes use.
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

    /**
     * Blocking in the real library, which asks the server; here the token is made on this device.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null)
        {
            token = UUID.randomUUID() + ":" + authorizedEntity;
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
