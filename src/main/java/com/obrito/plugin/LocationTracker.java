/*
 * Tracks device location through the Google Play services fused location API and keeps the last
 * significant fix in static fields that every instance shares. The activity constructor builds the
 * request and a GoogleApiClient that calls back into this object. connect() starts the client,
 * onConnected starts updates, and startLocationUpdates either subscribes or asks the activity for
 * fine location. onPermissionResult tries again after a grant. A fix that moves at least a mile
 * replaces the stored coordinates and, once the session is ready, asks the offers manager to
 * refresh. The no-argument constructor leaves apiClient null, which makes every client-dependent
 * method return early.
 */
package com.obrito.plugin;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to watch the GPS/Location services through
 * Google Play services. It also requests the location permission
 * when it is missing.
 */
public class LocationTracker
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Five minutes, that is 300000 ms, between regular updates.
     */
    @SuppressWarnings("deprecation")
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * One minute, 60000 ms, the shortest gap at which updates are accepted.
     */
    @SuppressWarnings("deprecation")
    private static final long FASTEST_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Passed to requestPermissions and checked in onPermissionResult to pick out this request's
     * result.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 3576;

    /**
     * Zero in either coordinate means no fix yet, as tested by hasLastLocation; access goes
     * through class-level synchronized methods.
     */
    private static double lastLatitude = 0;
    private static double lastLongitude = 0;

    private final LocationRequest locationRequest = new LocationRequest();
    public final GoogleApiClient apiClient;

    /**
     * Held weakly so the tracker does not keep a finished activity alive; reads and writes lock on
     * this instance.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationTracker() {
        apiClient = null;
    }

    public LocationTracker(Activity activity) {
        // Only this constructor builds a client, so it rejects a null activity rather than leaving
        // the tracker half set up.
        if (activity == null) {
            throw new IllegalArgumentException("Location service not init correctly");
        }
        this.locationRequest.setInterval(UPDATE_INTERVAL_MS);
        this.locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        setActivity(activity);
        // addApiIfAvailable lets the client build even when the location API cannot be added.
        apiClient = new GoogleApiClient.Builder(activity)
                .addApiIfAvailable(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    // =============================================================================================
    // State management
    // =============================================================================================


    synchronized public void setActivity(Activity activity) {
        // Swapping the reference lets a recreated activity receive later permission prompts.
        this.activityRef = new WeakReference<>(activity);
    }

    public static synchronized boolean hasLastLocation() {
        // Both coordinates must be nonzero for a fix to count.
        return lastLatitude != 0 && lastLongitude != 0;
    }

    // =============================================================================================
    // Permissions
    // =============================================================================================

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        // Without a client there is nothing to start, so grants are ignored.
        if (apiClient == null) {
            return;
        }

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            boolean isFineLocationGranted = false;
            boolean isCoarseLocationGranted = false;

            int numberOfPermissions = permissions.length;
            // A fine-location grant ends the loop early. A coarse grant only sets its flag and
            // keeps scanning; for example, [FINE denied, COARSE granted] leaves only the coarse
            // flag true.
            for (int i = 0; i < numberOfPermissions; i++) {

                if (ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isFineLocationGranted = true;
                    break;
                }

                if (ACCESS_COARSE_LOCATION.equalsIgnoreCase(permissions[i])
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isCoarseLocationGranted = true;
                }
            }

            // Either permission is enough, in case COARSE only was granted.
            if (!isFineLocationGranted && !isCoarseLocationGranted) {
                Logger2.logDebug("Location Permission", "Denied");
                return;
            }
            else {
                Logger2.logDebug("Location Permission", "Granted");
            }

            // startLocationUpdates needs fine or coarse granted. Otherwise it asks for fine
            // location again.
            startLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {

        Activity activity = getActivity();
        // Updates start only with a live activity, a connected client and an interactive
        // ScriptManager; otherwise the call does nothing and waits for a later trigger such as
        // onConnected.
        if (activity == null ||
                apiClient == null ||
                !apiClient.isConnected() ||
                !ScriptManager.getInstance().isInteractive()) {
            return;
        }

        // Tracking GPS location information
        int locationFinePermission = ContextCompat.checkSelfPermission(activity, ACCESS_FINE_LOCATION);
        int locationCoarsePermission = ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION);

        // Either grant is enough to subscribe; with neither, only fine location is requested, and
        // the answer comes back through onPermissionResult.
        if (locationFinePermission == PackageManager.PERMISSION_GRANTED ||
                locationCoarsePermission == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    synchronized Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public void onLocationChanged(Location location) {

        // A null fix or a tracker without a client leaves the stored location unchanged.
        if (this.apiClient == null || location == null) {
            Logger2.logDebug("Google API Client", "Unknown last location");
            return;
        }

        // Ignores changes of less than a mile from the last stored location
        {
            // Location.distanceBetween writes the distance in metres into results[0]. 1609.34 m is
            // one mile, so a fix 400 m from the stored one is dropped and the old coordinates
            // stay. The first fix is measured from 0,0.
            double lat1 = getLastLatitude();
            double lng1 = getLastLongitude();
            double lat2 = location.getLatitude();
            double lng2 = location.getLongitude();

            float results[] = new float[1];
            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
            if (results[0] < 1609.34f) {
                return;
            }
        }


        // Only fixes that pass the distance filter are stored.
        setLastLocation(location.getLatitude(), location.getLongitude());
        Logger2.logDebug("Google API Client", "Location: " + location.toString());

        final ScriptManager core = ScriptManager.getInstance();
        // The account manager hears of the move only once the session is ready, and it is called
        // through WelsavelSdk.execute rather than inline.
        if (core.getSypiInitializer().isReady())
        {
            // The refresh call is handed to WelsavelSdk.execute; when the session is not ready,
            // the move is stored but no refresh is requested.
            WelsavelSdk.execute(new Runnable() {
                @Override
                public void run() {
                    core.getOffersManager().refreshIfIdle();
                }
            });
        }
    }

    /**
     * Latitude and longitude are read by separate calls, each taking the class lock on its own.
     */
    public synchronized static double getLastLatitude() {
        return lastLatitude;
    }

    public synchronized static double getLastLongitude() {
        return lastLongitude;
    }

    /**
     * Both coordinates are written under one class lock.
     */
    private synchronized static void setLastLocation(double latitude, double longitude) {
        LocationTracker.lastLatitude = latitude;
        LocationTracker.lastLongitude = longitude;
    }

    // =============================================================================================
    // API Client events
    // =============================================================================================

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Connection is the point where subscription is first attempted.
        startLocationUpdates();
    }

    public void connect() {
        if (!canConnect()) {
            return;
        }
        apiClient.connect();
    }

    private boolean canConnect() {
        // connect() is skipped when there is no client, or when it is already connected or
        // connecting, so repeated calls do not reconnect.
        return apiClient != null && !apiClient.isConnected() && !apiClient.isConnecting();
    }

    public void disconnect() {
        if (!isConnected()) {
            return;
        }
        apiClient.disconnect();
    }

    /**
     * disconnect and stopLocationUpdates act only on a connected client.
     */
    private boolean isConnected() {
        return apiClient != null && apiClient.isConnected();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    public void stopLocationUpdates() {
        if (!isConnected()) {
            return;
        }

        Logger2.logDebug("Location Updates", "Removing");
        // Unregisters this object, the same listener passed when the updates were requested.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

    }
}
