// Stand-in for play-services-gcm's GcmListenerService (not served): a service that hands each
// downstream message it is started with to onMessageReceived. Only what the plug-in's gcm classes and
// their host subclasses use.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
    /**
     * @param from the sender of the message
     * @param data the message's data
     */
    public void onMessageReceived(String from, Bundle data)
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
