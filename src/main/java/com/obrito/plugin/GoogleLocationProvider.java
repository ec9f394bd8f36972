package com.obrito.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.config.ConfigLocationConsumer;
import com.welsavel.sdk.config.ConfigLocationProvider;
import com.welsavel.sdk.config.LocationProviderEvent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides welsavel SDK with our user's device location by
 * leveraging the Google API api (Google Services is used
 * to obtain location).
 */
public class GoogleLocationProvider extends LocationCallback implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ConfigLocationProvider {

	/**
	 * Updates every 10 s, never faster than 5 s; a last fix under 10 minutes (600,000 ms) old is
	 * reused.
	 */
	public static final long REQUEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
	public static final long FASTEST_INTERVAL_MS = TimeUnit.SECONDS.toMillis(5);
	public static final long LAST_LOCATION_MAX_AGE_MS = TimeUnit.MINUTES.toMillis(10);

	static final long LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);
	/**
	 * Static, so every instance shares this latch by default; opening it releases awaitLocation
	 * waiters of all instances.
	 */
	private static final ConditionVariable LOCATION_LATCH_LOCK = new ConditionVariable();
	/**
	 * Must match the code passed to the resolution calls, or onActivityResult ignores the result.
	 */
	private static final int GPS_RESOLVE_ERROR_REQUEST_CODE = 9000;

	//State information
	final AtomicBoolean fetchRequested = new AtomicBoolean(false);
	final AtomicBoolean connected = new AtomicBoolean(false);

	LocationRequest locationRequest;
	GoogleApiClient googleApiClient;

	ConfigLocationConsumer consumer;
	ConditionVariable locationLatch = LOCATION_LATCH_LOCK;

	/**
	 * 0 means no error; reset on each successful connect.
	 */
	int connectionErrorCode = 0;

	@Override
	public void retryFailedLocationFetch() {
		dispatchLocation();
	}

	@Override
	public void injectLocationConsumer(ConfigLocationConsumer consumer) {
		this.consumer = consumer;
		// Built once; later injections replace the consumer but keep the first request.
		if (locationRequest == null) {
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(REQUEST_INTERVAL_MS);
			locationRequest.setFastestInterval(FASTEST_INTERVAL_MS);
		}
	}

	@Override
	public boolean connectedToProvider() {
		boolean isConnected = false;

		// Without a consumer or its context this reports false, which makes onConnected
		// disconnect.
		if (null != consumer && null != consumer.getContext()) {
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(consumer.getContext());
			String statusText = GooglePlayServicesUtil.getErrorString(status);
			isConnected = (ConnectionResult.SUCCESS == status);
			WelsavelSdk.getLogger().d("ConfigLocationProvider", isConnected ? "Google Play Services is available."
					: "Google Play Services is NOT available. Reason: " + statusText);
		}
		return isConnected;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Retries only when the user completed the resolution; a cancelled dialog leaves the
		// provider disconnected.
		if (GPS_RESOLVE_ERROR_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			fetchLocation();
		}
	}

	//Two scenarios for calling this:
	// 1. Our welsavel SDK needs to find the device's location.
	// 2. Google Play Services failed to connect and we're asking for it to try again.
	@Override
	public synchronized void fetchLocation() {
		// The consumer must be injected first. The client is rebuilt after every disconnect,
		// because disconnectGoogleApi nulls it.
		if (null == googleApiClient) {
			googleApiClient = new GoogleApiClient.Builder(consumer.getContext())
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}
		// Only connect if no fetch is already in progress.
		if (fetchRequested.compareAndSet(false, true)) {
			//Go get the location.
			connectGoogleApi();
		}
	}

	@Override
	public void awaitLocation() throws Exception {
		// Waits at most 10 s. On timeout the fetch keeps running and a later fix is still sent to
		// the consumer.
		if (!locationLatch.block(LOCATION_TIMEOUT_MS)) {
			WelsavelSdk.getLogger().d("ConfigLocationProvider", "Location request lookup timed out. Will callback once we have an available Location.");
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_REQUEST_TIMEOUT).create());
		}
	}

	//Begin fetch location
	@Override
	public synchronized void onConnected(Bundle bundle) {
		// Play Services availability is checked again after connecting; if it is unavailable, the
		// client is dropped.
		connected.set(connectedToProvider());

		if (!connected.get()) {
			disconnectGoogleApi();
		} else {
			connectionErrorCode = 0;
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTED)
					.errorCode(ConnectionResult.SUCCESS)
					.errorMessage(GooglePlayServicesUtil.getErrorString(ConnectionResult.SUCCESS))
					.create());
			dispatchLocation();
		}
	}

	/**
	 * Closes the latch, then every path releases it except the forced request, which waits for a
	 * result, unavailability or a disconnect.
	 */
	void dispatchLocation() {
		//Close latch so that awaitLocation() blocks until we have a result, or it times out
		locationLatch.close();

		if (!hasLocationPermission()) {
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_PERMISSION_DENIED).create());
			locationLatch.open();
		} else if (!connected.get()) {
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_DISCONNECTED).create());
			locationLatch.open();
		} else {
			Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
			//Did the FusedAPI supply a location? and was it recently fetched? if so, pass it to the consumer.
			if (null != location && (System.currentTimeMillis() - location.getTime()) < LAST_LOCATION_MAX_AGE_MS) {
				WelsavelSdk.getLogger().d("ConfigLocationProvider", "Sending back last known location (" + location
						+ ") since it was fetched within the last 10 minutes.");
				consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LAST_KNOWN_LOCATION)
						.location(location).create());
				//No need to force-fetch location.
				//Let's remove any previous location requests if set, then disconnect.
				LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
				disconnectGoogleApi();
			} else {
				WelsavelSdk.getLogger().d("ConfigLocationProvider", "No last known location detected from Fused Location API.");

				//Fetch our location, if requested by welsavel SDK
				if (fetchRequested.get()) {
					WelsavelSdk.getLogger().d("ConfigLocationProvider", "Attempting to force fetch our location.");
					// Results arrive on the main looper through this object's callbacks.
					LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this, Looper.getMainLooper());
					consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.FORCE_REQUESTING_LOCATION).create());
				} else {
					disconnectGoogleApi();
				}
			}
		}
	}

	private boolean hasLocationPermission() {
		return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(consumer.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
	}

	//Passes the suspension cause along to the consumer.
	@Override
	public void onConnectionSuspended(int i) {
		// Does not open the latch, so a waiting awaitLocation runs until its timeout.
		connectionErrorCode = i;
		consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTION_SUSPENDED).errorCode(connectionErrorCode).create());
	}

	@Override
	public synchronized void onLocationAvailability(LocationAvailability locationAvailability) {
		super.onLocationAvailability(locationAvailability);

		boolean availability = locationAvailability.isLocationAvailable();
		WelsavelSdk.getLogger().d("ConfigLocationProvider", "Is location available? " + (availability ? "Yes" : "No"));
		// Only unavailability releases waiters here; when location is available, the wait
		// continues until onLocationResult.
		if (!availability) {
			WelsavelSdk.getLogger().d("ConfigLocationProvider", "Location Unavailable at this time. Will callback once we have an available Location.");
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_UNAVAILABLE).create());
			//Allow awaitLocation() to unblock
			locationLatch.open();
		}
	}

	@Override
	public void onLocationResult(LocationResult locationResult) {
		super.onLocationResult(locationResult);
		handleLocation(locationResult.getLastLocation());
	}

	//We received a device Location from the provider. Pass back to welsavel
	// and disconnect from Google Play Services.
	void handleLocation(Location location) {
		// Always disconnects afterwards, so one result ends the fetch.
		if (null != location && googleApiClient.isConnected()) {
			WelsavelSdk.getLogger().d("ConfigLocationProvider", "Got back location: " + location);
			consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.LOCATION_CHANGED).location(location).create());
			//Remove from requesting location updates.
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
		disconnectGoogleApi();
	}

	/**
	 * Handles connection failures between our Google Play Services and the
	 * Google Play app which services the client
	 *
	 * @param connectionResult holds all the information about our
	 *                         connection attempt to Google Play Services, including potentially helpful resolution options.
	 */
	@Override
	public synchronized void onConnectionFailed(ConnectionResult connectionResult) {
		// The event is sent before the disconnect below, which then sends PROVIDER_DISCONNECTED.
		connected.set(connectedToProvider());
		LocationProviderEvent event = buildConnectionEvent(connectionResult, LocationProviderEvent.Type.PROVIDER_CONNECTION_FAILED);
		if (null != event) {
			consumer.onProviderEvent(event);
		}

		//Demand that our Google API client is disconnected
		disconnectGoogleApi();

		//Attempt to resolve error with user. For example, if the reason the connection failed
		// was that the Google Play Services APK was out of date...
		final Activity currentActivity = (null != this.consumer.getCurrentActivity()) ? this.consumer.getCurrentActivity() : null;

		//We couldn't resolve the issue programmatically so we have to ask the user for help.
		if (connectionResult.hasResolution()) {
			// With an activity, the user resolves the problem and the outcome returns via
			// onActivityResult; without one, only a notification is posted.
			if (null != currentActivity) {
				try {
					connectionResult.startResolutionForResult(currentActivity, GPS_RESOLVE_ERROR_REQUEST_CODE);
					// The result comes back through onActivityResult().
				} catch (IntentSender.SendIntentException thrown) {
					WelsavelSdk.getLogger().e("ConfigLocationProvider", "Caught while trying to have user resolve a Google Play Services connection error.", thrown);
				}
			} else if (null != this.consumer.getContext()) {
				try {
					// A failure to show the notification or dialog is swallowed, so the connection
					// failure is still reported by the events above.
					GooglePlayServicesUtil.showErrorNotification(connectionResult.getErrorCode(), consumer.getContext());
				} catch (Throwable t) {
					// no-op
				}
			}
		} else { // display system error dialog
			try {
				if (null != currentActivity) {
					GooglePlayServicesUtil.showErrorDialogFragment(connectionResult.getErrorCode(),
							currentActivity,
							GPS_RESOLVE_ERROR_REQUEST_CODE);
				}
			} catch (Throwable t) {
				// no-op
			}
		}
	}

	private LocationProviderEvent buildConnectionEvent(ConnectionResult connectionResult,
													   LocationProviderEvent.Type connectionEventType) {
		// A null result produces no event.
		if (null == connectionResult) {
			return null;
		}
		return new LocationProviderEvent.Builder(connectionEventType)
				.errorCode(connectionResult.getErrorCode())
				.errorMessage(GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode()))
				.hasResolution(connectionResult.hasResolution())
				.create();
	}

	void connectGoogleApi() {
		WelsavelSdk.getLogger().d("ConfigLocationProvider", "Connecting to Google Play Services.....");
		// Closed before connecting, so awaitLocation blocks until a result or a disconnect opens
		// it.
		locationLatch.close();
		// With no client, no connection is made, yet PROVIDER_CONNECTING is still sent.
		if (null != googleApiClient) {
			googleApiClient.connect();
		}
		consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_CONNECTING).create());
	}

	/**
	 * The one place that clears fetch state and releases waiters. It always emits
	 * PROVIDER_DISCONNECTED, even when already disconnected.
	 */
	synchronized void disconnectGoogleApi() {
		if (null != googleApiClient) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}

		//No longer fetching location now that we are disconnected.
		fetchRequested.compareAndSet(true, false);
		connected.set(false);
		//Allow awaitLocation() to unblock
		locationLatch.open();
		WelsavelSdk.getLogger().d("ConfigLocationProvider", "Disconnected from Google Play Services.");
		consumer.onProviderEvent(new LocationProviderEvent.Builder(LocationProviderEvent.Type.PROVIDER_DISCONNECTED).create());
	}

}
