package com.welsavel.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * Base class for all DialogFragments in this project.
 */
public class SdkBaseDialogFragment extends DialogFragment implements SdkFragmentCallback {

	/**
	 * Base DialogFragment that requires its host activity to implement SdkActivityCallback, and
	 * turns dialog lifecycle callbacks into SdkUiEvents.
	 */
	private static final String LOG_TAG = SdkBaseDialogFragment.class.getSimpleName();

	private SdkActivityCallback callbacks;

	/**
	 * A package-level prefix used for storing/retrieving values to/from the non-configuration objects.
	 * The purpose of this prefix is to help reduce the chances where the caller is not providing sufficient
	 * uniqueness in their keys used for NCI storage in the host activity.
	 */
	protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

	private Bundle dialogArguments;

	private Nci lastNci;

	/**
	 * Returns null when there is no target fragment, or when the target does not implement
	 * SdkFragmentCallback. The cast failure is logged, not thrown.
	 */
	protected SdkFragmentCallback getSdkTargetFragment() {
		SdkFragmentCallback resp = null;
		try {
			if (getTargetFragment() != null) {
				resp = (SdkFragmentCallback) getTargetFragment();
			}
		} catch (Exception e) {
			WelsavelSdk.getLogger().w(LOG_TAG, "Caught while trying to get SDK target Fragment: " + e.getMessage(), e);
		}

		return resp;
	}

	// === LIFE CYCLE METHODS ====================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Unlike SdkBaseAppCompatDialogFragment, a host that does not implement the callback fails
		// the attach with ClassCastException.
		if (!(activity instanceof SdkActivityCallback)) {
			throw new ClassCastException("Activity must implement GpsFragmentCallbacks.");
		}
		callbacks = (SdkActivityCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow onAttach, which sets the callbacks the lookup uses.
		lastNci = loadNonConfigInstance();
		setDialogArguments(savedInstanceState);
	}

	/**
	 * Use this to specifically set the dialog arguments whether in the onCreate() or
	 * in a deferred update situation.
	 *
	 * @param savedInstanceState provided in the onCreate() method. When that 1st param
	 *                           is "null" then getArguments() is used.
	 */
	protected final void setDialogArguments(Bundle savedInstanceState) {
		dialogArguments = (savedInstanceState == null)? getArguments() : savedInstanceState;
	}

	/**
	 * Provides any way to access the arguments provided to or saved by the underlying Fragment
	 * implementation.
	 *
	 * @return the complete set of data elements either passed in from the host or
	 * those retrieved from Android's save state Bundle
	 */
	public Bundle getCompleteDialogArgs() {
		return dialogArguments;
	}

	/**
	 * @return the {@link Nci} stored by the host activity using the key returned by
	 * {@link #getNonConfigKey()} or null if no instance was stored
	 */
	protected Nci getLastNci() {
		return lastNci;
	}

	/**
	 * @return the {@link Nci} stored by the host activity using the key returned by
	 * {@link #getNonConfigKey()}
	 */
	private Nci loadNonConfigInstance() {
		Nci nonConfigData = null;
		try {
			// If callbacks is null, or the stored object is not an Nci, the exception is caught
			// and logged and null is returned.
			nonConfigData = (Nci) callbacks.getNonConfigData(getNonConfigKey());
		} catch (Exception e) {
			WelsavelSdk.getLogger().d(LOG_TAG,
					"There was an issue in trying to retrieve the last NCI. Please wait until after \"super.onCreate()\" before calling this method.", e);
		}

		return nonConfigData;
	}

	/**
	 * Retrieves from the non-configuration information map. If there are problems, or no value
	 * is found with the specified key, then the return value will be the defaultVal.
	 * <p/>
	 * NOTE: this setup is meant to be done after the super.onCreate(). Otherwise, there may or may not
	 * be a value. (tread lightly...)
	 *
	 * @param key Used to retrieve the desired value from the info map.
	 * @return the desired value for the key or the defaultVal if nothing found
	 */
	@SuppressWarnings("SameParameterValue")
	protected Object getFromNciMap(String key, Object defaultVal) {
		Object retVal = defaultVal;
		Nci nonConfigInfo = getLastNci();

		if (nonConfigInfo != null) {
			Object lastObj = nonConfigInfo.getNonConfigObject(key);
			// A stored null and a missing key both yield defaultVal.
			retVal = (lastObj == null) ? defaultVal : lastObj;
		}

		return retVal;
	}

	/**
	 * The dialog is dismissed first, then the click event is sent with the same dialog reference.
	 */
	protected final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// send some sort of event and return

			handleClickEvent(dialog, which);
		}
	};

	protected final DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			handleShowEvent(dialog);
		}
	};

	// === "CLICK" EVENT HANDLER AND RELATED METHODS ============================================================================

	private void handleClickEvent(DialogInterface dialog, int which) {
		SdkUiEvents.DialogClickEvent clickEvent = new SdkUiEvents.DialogClickEvent();
		clickEvent.whichButton = which;

		fillEventBase(clickEvent);
		// VIRTUAL method to allow for customization
		setClickEventData(clickEvent, dialog, which);
		// VIRTUAL method to allow for customized dispatch
		postDialogClickEvent(clickEvent);
	}

	protected void setClickEventData(SdkUiEvents.DialogClickEvent event, DialogInterface dialog, int which) {
		// The set*EventData defaults are the only place event.dialog is set, because fillEventBase
		// here fills only the tag and id. Overrides that skip super leave event.dialog null.
		event.dialog = dialog;
	}

	// === "CANCEL" EVENT HANDLER AND RELATED METHODS ============================================================================

	private void handleCancelEvent(DialogInterface dialog) {
		SdkUiEvents.DialogCancelEvent cancelEvent = new SdkUiEvents.DialogCancelEvent();

		fillEventBase(cancelEvent);
		// VIRTUAL method to allow for customization
		setCancelEventData(cancelEvent, dialog);
		// VIRTUAL method to allow for customized dispatch
		postDialogCancelEvent(cancelEvent);
	}

	protected void setCancelEventData(SdkUiEvents.DialogCancelEvent event, DialogInterface dialog) {
		event.dialog = dialog;
	}

	// === "DISMISS" EVENT HANDLER AND RELATED METHODS ============================================================================

	private void handleDismissEvent(DialogInterface dialog) {
		SdkUiEvents.DialogDismissEvent de = new SdkUiEvents.DialogDismissEvent();

		fillEventBase(de);
		setDismissEventData(de, dialog);
		postDialogDismissEvent(de);
	}

	/**
	 * The tag is null when the fragment was added without one.
	 */
	private void fillEventBase(SdkUiEvents.BaseDialogUiEvent bdue) {
		bdue.fragmentTag = getTag();
		bdue.fragmentId = getId();
	}


	protected void setDismissEventData(SdkUiEvents.DialogDismissEvent event, DialogInterface dialog) {
		event.dialog = dialog;
	}

	// === "SHOW" EVENT HANDLER AND RELATED METHODS ============================================================================

	private void handleShowEvent(DialogInterface dialog) {
		SdkUiEvents.DialogShowEvent dse = new SdkUiEvents.DialogShowEvent();
		fillEventBase(dse);
		setShowEventData(dse, dialog);
		postDialogShowEvent(dse);
	}

	protected void setShowEventData(SdkUiEvents.DialogShowEvent event, DialogInterface dialog) {
		event.dialog = dialog;
	}

	// === OTHER VIRTUALS FOR CUSTOMIZATION/RE-DEFINITION  ===================

	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
		// These dispatch methods need an attached host. After onDetach, callbacks is null and the
		// call throws NullPointerException.
		getCallbacks().onDialogUiClick(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogCancelEvent(SdkUiEvents.DialogCancelEvent event) {
		getCallbacks().onDialogUiClick(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogDismissEvent(SdkUiEvents.DialogDismissEvent event) {
		getCallbacks().onDialogUiClick(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
		getCallbacks().onDialogUiClick(event);
	}

	protected SdkActivityCallback getCallbacks() {
		return callbacks;
	}

	// === INTERNAL SYSTEM EVENT HANDLERS ============================================================================

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancelled dialog is also dismissed, so the host receives a cancel event followed by a
		// dismiss event.
		handleCancelEvent(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		handleDismissEvent(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The fixed entry, written before super, keeps the saved Bundle from ever being empty. The
		// entry is not read back here.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The NCI is saved only while the host reports a configuration change. The default Nci is
		// empty unless a subclass overrides getNonConfigInstance().
		if (callbacks != null && callbacks.configurationChanging()) {
			callbacks.saveNonConfigData(getNonConfigKey(), getNonConfigInstance());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Events raised after this point reach the dispatch methods with null callbacks.
		callbacks = null;
	}

	@Override
	public void onDestroyView() {
		// For a retained dialog, destroying the view on a configuration change would otherwise
		// send the dismiss message, run onDismiss and dismiss the fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	protected String getNonConfigKey() {
		return buildNonConfigKey();
	}

	private String buildNonConfigKey() {
		// The key is one per concrete class. Example: com.example.FooDialog gives
		// "nci_com.example.FooDialog", and an anonymous subclass gives "nci_null".
		return NON_CONFIG_KEY_PREFIX + getClass().getCanonicalName();
	}

	protected Nci getNonConfigInstance() {
		return new Nci();
	}

	public static class Nci extends NonConfigContainer<Nci> {
	}

	// === OTHER INTERFACE METHODS (NO-OP ONLYS) ============================================================================

	@Override
	public void onFragmentMessageReceive(SdkUiEvents.FragmentMessageEvent msgEvento) {
		//NO-OP
	}

	@Override
	public void onInterFragmentMessageReceive(SdkUiEvents.InterFragmentMessageEvent fme) {
		// NO-OP
	}

	@Override
	public void onSignInCompleted(int eventId, Bundle data) {
		// NO-OP
	}


	/**
	 * A Non-configuration object container that serves as the generic implementation for encapsulating
	 * a value and it's key
	 *
	 * @param <CONCRETE> the concrete container implementation that wants to use this concept
	 */
	static class NonConfigContainer<CONCRETE extends NonConfigContainer<?>> {

		/**
		 * The "practical" data container used for storing non-config objects
		 */
		private HashMap<String, Object> nonConfigObjects = new HashMap<>();

		protected NonConfigContainer() {
		}

		/**
		 * This method is used to add a data object to this container so that it can be restored and reinstated after a configuration change.
		 * @param key   the "key" used to store and retrieve this element
		 * @param value the data that you want to put in to the map
		 */
		@SuppressWarnings({"unchecked"})
		public CONCRETE addNonConfigObject(String key, Object value) {
			// A second put with the same key overwrites the first. HashMap accepts null keys and
			// values.
			nonConfigObjects.put(key, value);
			// The unchecked cast holds only when CONCRETE is the subclass itself, as Nci declares.
			return (CONCRETE) this;
		}

		/**
		 * This method is used to retrieve any objects encapsulated within this non-configuration object container.
		 * @param key The "key" used to store and retrieve this element
		 * @return the value for the key supplied
		 */
		public Object getNonConfigObject(String key) {
			// Returns null both for a missing key and for a stored null.
			return nonConfigObjects.get(key);
		}
	}
}
