// Stand-in for Google Play services' location service on the device (Robolectric, the Android host
// here, has no Play services), which play-services-location's GoogleApiClient binds to. A Robolectric
// shadow of play-services-basement's ConnectionTracker, through which that client binds Play
// services, answers the location service's binding with this service, and the client library runs
// as on a device: it connects, and each call comes here over its binder. The service's position is
// the one set with setLocation (none until then, and none again for each test, which the tests'
// FreshPlayServices resets): it is the last location, and it goes to each listener or callback that
// requests updates, at once and at each new position, until the request is removed; with no
// position, a callback hears that location is unavailable. Any other binding goes on to
// Robolectric's bindService, as the real method sends it. Registered in
// src/test/resources/robolectric.properties.
package standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.stats.ConnectionTracker;
import com.google.android.gms.location.LocationResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(ConnectionTracker.class)
public class PlayServicesLocation
{
    private static final String START = "com.google.android.location.internal.GoogleLocationManagerService.START";
    private static final String SERVICE = "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    private static final String LISTENER = "com.google.android.gms.location.ILocationListener";
    private static final String CALLBACK = "com.google.android.gms.location.ILocationCallback";
    /** The service's calls that the client makes, and the client's calls that it answers with. */
    private static final int GET_LAST_LOCATION = 21, UPDATE_LOCATION_REQUEST = 59;
    private static final int ON_LOCATION = 1, ON_LOCATION_AVAILABILITY = 2;
    /** An update request's fields: what it does (1 request, 2 remove), its listener, its callback. */
    private static final int OPERATION = 1, OPERATION_REQUEST = 1, LISTENER_FIELD = 3, CALLBACK_FIELD = 5;
    /** A location availability's status field, and its status for none. */
    private static final int AVAILABILITY_STATUS = 4, UNAVAILABLE = 1000;

    private static Location location;
    /** The listeners and callbacks that requested updates, each with its interface. */
    private static final Map<IBinder, String> requests = new LinkedHashMap<>();

    private static final Binder service = new Binder()
    {
        {
            attachInterface(null, SERVICE);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            if (code != GET_LAST_LOCATION && code != UPDATE_LOCATION_REQUEST)
            {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SERVICE);
            if (code == GET_LAST_LOCATION)
            {
                reply.writeNoException();
                synchronized (PlayServicesLocation.class)
                {
                    reply.writeTypedObject(location, 0);
                }
                return true;
            }
            data.readInt();
            int end = SafeParcelReader.validateObjectHeader(data);
            int operation = 0;
            IBinder binder = null;
            String kind = null;
            while (data.dataPosition() < end)
            {
                int header = SafeParcelReader.readHeader(data);
                int field = SafeParcelReader.getFieldId(header);
                if (field == OPERATION)
                {
                    operation = SafeParcelReader.readInt(data, header);
                }
                else if ((field == LISTENER_FIELD || field == CALLBACK_FIELD) && (binder = SafeParcelReader.readIBinder(data, header)) != null)
                {
                    kind = field == LISTENER_FIELD ? LISTENER : CALLBACK;
                }
                else
                {
                    SafeParcelReader.skipUnknownField(data, header);
                }
            }
            reply.writeNoException();
            synchronized (PlayServicesLocation.class)
            {
                if (operation != OPERATION_REQUEST)
                {
                    requests.remove(binder);
                    return true;
                }
                requests.put(binder, kind);
                deliver(binder, kind);
            }
            return true;
        }
    };

    /** Play services' service broker: it hands the location service to the client that bound it. */
    private static final IGmsServiceBroker.Stub broker = new IGmsServiceBroker.Stub()
    {
        @Override
        public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException
        {
            callbacks.onPostInitComplete(ConnectionResult.SUCCESS, service, null);
        }
    };

    /** The device's position from now on (null: none), sent to each request for updates. */
    public static synchronized void setLocation(Location position) throws RemoteException
    {
        location = position;
        for (Map.Entry<IBinder, String> request : requests.entrySet())
        {
            deliver(request.getKey(), request.getValue());
        }
    }

    /** A new device: no position, no requests. */
    public static synchronized void reset()
    {
        location = null;
        requests.clear();
    }

    @Implementation
    protected boolean zza(Context context, String caller, Intent intent, ServiceConnection connection, int flags)
    {
        if (!START.equals(intent.getAction()))
        {
            return context.bindService(intent, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(
            () -> connection.onServiceConnected(new ComponentName(intent.getPackage(), START), broker));
        return true;
    }

    private static void deliver(IBinder binder, String kind) throws RemoteException
    {
        if (location == null && kind.equals(LISTENER))
        {
            return;
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(kind);
        data.writeInt(1);
        if (location == null)
        {
            // a LocationAvailability whose status says that there is none
            int header = SafeParcelWriter.beginObjectHeader(data);
            SafeParcelWriter.writeInt(data, AVAILABILITY_STATUS, UNAVAILABLE);
            SafeParcelWriter.finishObjectHeader(data, header);
        }
        else
        {
            (kind.equals(LISTENER) ? location : LocationResult.create(Collections.singletonList(location))).writeToParcel(data, 0);
        }
        binder.transact(location == null ? ON_LOCATION_AVAILABILITY : ON_LOCATION, data, null, IBinder.FLAG_ONEWAY);
        data.recycle();
    }
}
