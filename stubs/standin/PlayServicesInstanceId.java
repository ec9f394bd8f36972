// Stand-in for Google Play services' instance-id service on the device (Robolectric, the Android host here,
// has no Play services, and their tokens come from Google's servers): it answers the token requests that
// firebase-iid sends to Play services as broadcasts, through the messenger that each request carries, with a
// token made here for the requesting app instance, sender and scope, once, and kept while the JVM runs. A test
// that needs it makes Play services' package known to the device and calls install.
package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayServicesInstanceId extends BroadcastReceiver
{
    /** Tokens by app instance, sender and scope. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static void install(Context context)
    {
        context.getApplicationContext().registerReceiver(new PlayServicesInstanceId(),
                new IntentFilter("com.google.iid.TOKEN_REQUEST"), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent request)
    {
        String instance = request.getStringExtra("appid");
        String token = tokens.computeIfAbsent(instance + "|" + request.getStringExtra("sender") + "|"
                + request.getStringExtra("scope"), key -> instance + ":" + UUID.randomUUID());
        Message answer = Message.obtain();
        // "kid" tells the app which of its requests this answers.
        answer.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", request.getStringExtra("kid") + token);
        try
        {
            ((Messenger) request.getParcelableExtra("google.messenger")).send(answer);
        }
        catch (RemoteException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
