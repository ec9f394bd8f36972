/*
 * Headless fragment, added without a container view, that tracks whether the device has network
 * connectivity and reports each change to the host's callbacks. findOrCreateInstance reuses the
 * fragment found under a fixed tag or adds a new one. onResume registers the connectivity receiver
 * on the host activity, and onPause unregisters it and clears the fields kept from the last
 * broadcast. Each accepted broadcast recomputes networkState. Unless the broadcast is marked as
 * failover, the new state and the broadcast's reason go to onNetworkStatusUpdate inside a
 * NetworkStatusEvent.
 */
package com.welsavel.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

public class NetworkStatusFragment extends SdkBaseRetainFragment implements SdkFragmentCallback {

	private static final String LOG_TAG = NetworkStatusFragment.class.getSimpleName();

	/**
	 * The canonical class name is the single tag used both to look up and to add the fragment, so
	 * a later findOrCreateInstance call on the same FragmentManager can find the existing instance
	 * instead of adding another.
	 */
	private static final String FRAGMENT_TAG = NetworkStatusFragment.class.getCanonicalName();
	/**
	 * Stays UNKNOWN until the first accepted broadcast; onPause does not reset it, so
	 * getCurrentState keeps returning the last computed value while paused.
	 */
	private State networkState = State.UNKNOWN;
	private NetworkInfo mActiveNetworkInfo;
	private NetworkInfo mOtherNetworkInfo;
	private String lastReason;
	private boolean mIsFailover;
	/**
	 * Set only by onResume and cleared only by onPause; it prevents registering or unregistering
	 * twice and makes onReceive drop broadcasts delivered after teardown.
	 */
	private boolean mReceiverIsRegistered;

	public static class NetworkStatusEvent extends SdkUiEvents {

		public static final String EVENT_NAME = getClassName(NetworkStatusEvent.class);

		public State networkState;
		public String reason;

		@Override
		public String getEventName() {
			return EVENT_NAME;
		}

	}

	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}

	/**
	 * A {@link BroadcastReceiver} for registering with the {@link Context} object and
	 * receiving network state changes.
	 */
	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Any other action, or a broadcast arriving after onPause, only logs a warning and
			// changes no state.
			if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)
					|| !mReceiverIsRegistered) {
				WelsavelSdk.getLogger()
							.w(LOG_TAG, "onReceive() called with " + networkState.toString() + " and " + intent);
				return;
			}

			Bundle intentExtras = intent.getExtras();
			if (intentExtras != null && intentExtras.size() > 0) {
				// dump the Intent's "EXTRA" data
				WelsavelSdk.getLogger().d(LOG_TAG,
						"<<<<<<<<<<<<<\n\n******************* BEGIN INTENT EXTRAS DUMP FOR ACTION (%s) *******************\n\n",
						action);
				for (String key : intentExtras.keySet()) {
					WelsavelSdk.getLogger().d(LOG_TAG, String.format("%s: %s=%s", "Bundle Entry", key, intentExtras.get(key)));
				}
				WelsavelSdk.getLogger().d(LOG_TAG,
						"\n\n******************* END INTENT EXTRAS DUMP FOR ACTION (%s) ******************\n\n>>>>>>>>>>>>>",
						action);
			}

			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			mActiveNetworkInfo = connMgr.getActiveNetworkInfo();

			// when the broadcast carries no connectivity flag, fall back to the active network's state
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, mActiveNetworkInfo == null
					|| !mActiveNetworkInfo.isConnectedOrConnecting());
			mOtherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

			lastReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);

			mIsFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

			// Worked cases: with no EXTRA_NO_CONNECTIVITY and a null active network, the default
			// is true, giving NOT_CONNECTED; with the extra present and false, the state is
			// CONNECTED whatever the active network reports.
			networkState = noConnectivity?
								   State.NOT_CONNECTED :
								   State.CONNECTED;

			WelsavelSdk.getLogger().d(LOG_TAG, "onReceive(): mNetworkInfo=" + mActiveNetworkInfo + " mOtherNetworkInfo = " +
					(mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo + " noConn=" + noConnectivity) + " mState="
					+ networkState.toString() + " mIsFailover=" + Boolean.toString(mIsFailover) +
					(lastReason != null && lastReason.length() > 0 ? " mReason=" + lastReason : ""));

			// Failover broadcasts still update networkState, so getCurrentState sees the change,
			// but no event is sent for them.
			if (!mIsFailover) {
				WelsavelSdk.getLogger().d(LOG_TAG, "Sending back to caller: " + networkState.toString());
				dispatchNetworkState(networkState);
			}
		}
	};

	/**
	 * Builds a new event per dispatch; its reason is lastReason from the same broadcast and is
	 * null when the broadcast carried none.
	 */
	private void dispatchNetworkState(State state) {
		NetworkStatusEvent nevt = new NetworkStatusEvent();
		nevt.reason = lastReason;
		nevt.networkState = state;
		getCallbacks().onNetworkStatusUpdate(nevt);
	}

    /**
     * The commit is queued, not run at once, so the fragment may not yet be findable by tag right
     * after this returns.
     */
    public static NetworkStatusFragment findOrCreateInstance(FragmentManager manager) {
        NetworkStatusFragment fragment = (NetworkStatusFragment) manager.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            fragment = new NetworkStatusFragment();

            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commit();
        }
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public State getCurrentState() {
		return networkState;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the per-broadcast details are cleared; networkState is kept as the last known
		// state.
		if (mReceiverIsRegistered) {
			mReceiverIsRegistered = false;
			getActivity().unregisterReceiver(connectivityReceiver);
			mActiveNetworkInfo = null;
			mOtherNetworkInfo = null;
			mIsFailover = false;
			lastReason = null;
			WelsavelSdk.getLogger().d(LOG_TAG, "Tore down network status broadcast receiver!");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mReceiverIsRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction("com.welsavel.sdk.intent.action.CONNECTIVITY_ACTION_LOLLIPOP");
			// Registers on the host activity, so it must be paired with the unregister call in
			// onPause on the same activity.
			getActivity().registerReceiver(connectivityReceiver, filter);
			mReceiverIsRegistered = true;
			WelsavelSdk.getLogger().d(LOG_TAG, "Set up network status broadcast receiver!");
		}
	}

	@Override
	public void onSignInCompleted(int requestCode, Bundle data) {
		// NO-OP
	}
}
