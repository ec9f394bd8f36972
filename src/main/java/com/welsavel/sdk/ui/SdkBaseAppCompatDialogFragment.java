package com.welsavel.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.ui.event.SdkUiEvents;

import java.util.HashMap;

/**
 * Base class for all DialogFragments in this project.
 */
public class SdkBaseAppCompatDialogFragment extends AppCompatDialogFragment implements SdkFragmentCallback {

	/**
	 * Uses SdkBaseDialogFragment's name, so log lines from both base classes share one tag.
	 */
	private static final String LOG_TAG = SdkBaseDialogFragment.class.getSimpleName();

	private SdkActivityCallback callbacks;

	private DialogInterface.OnClickListener clickListener;
	private DialogInterface.OnShowListener showListener;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * A package-level prefix used for storing/retrieving values to/from the non-configuration objects.
	 * The purpose of this prefix is to help reduce the chances where the caller is not providing sufficient
	 * uniqueness in their keys used for NCI storage in the host activity.
	 */
	protected static final String NON_CONFIG_KEY_PREFIX = "nci_";

	private Bundle dialogArguments;

	private Nci lastNci;

	/**
	 * The dialog is dismissed before the click event is built, but the event still holds the same
	 * dialog reference.
	 */
	protected final DialogInterface.OnClickListener defaultDialogOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			handleClickEvent(dialog, which);
		}
	};

	protected final DialogInterface.OnShowListener defaultDialogOnShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			handleShowEvent(dialog);
		}
	};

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

	/**
	 * Of the four listeners, only the cancel listener is consulted by this class (in onCancel).
	 * The others are only stored and returned by the getters.
	 */
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		showListener = listener;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	protected DialogInterface.OnClickListener getOnClickListener() {
		return clickListener;
	}

	protected DialogInterface.OnShowListener getOnShowListener() {
		return showListener;
	}

	protected DialogInterface.OnCancelListener getOnCancelListener() {
		return cancelListener;
	}

	protected DialogInterface.OnDismissListener getOnDismissListener() {
		return dismissListener;
	}

	// ================== LIFE CYCLE METHODS ====================================================


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement SdkActivityCallback leaves callbacks null and is only
		// logged. Every later use of callbacks checks for null.
		if (callbacks == null) {
			try {
				callbacks = (SdkActivityCallback) activity;
			} catch (ClassCastException e) {
				WelsavelSdk.getLogger().w(LOG_TAG,
						"Could not extract GpsFragmentCallbacks instance from parent Activity (%s) for Fragment (%s).",
						activity.getClass().getName(), getClass().getName());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The NCI is loaded before the arguments are unmarshalled, so onUnmarshalDialogArguments()
		// can use getFromNciMap(). Loading relies on callbacks, which onAttach set.
		super.onCreate(savedInstanceState);
		lastNci = loadNonConfigInstance();
		setDialogArguments(savedInstanceState);
		onUnmarshalDialogArguments();
	}

	/**
	 * A null bundle is ignored. setArguments throws IllegalStateException once the fragment's
	 * state has been saved.
	 */
	public void updateDialogData(Bundle newArgs) {
		if (newArgs != null) {
			setArguments(newArgs);
			// Passing null makes getArguments(), now newArgs, replace any saved-state bundle.
			setDialogArguments(null);
			onUnmarshalDialogArguments();
			Dialog currentDialog = getDialog();
			if (currentDialog != null) {
				updateExistingDialog(currentDialog);
			}
		}
	}

	protected void updateExistingDialog(Dialog existingDialog) {
		// NO-OP
	}

	/**
	 * Use this to specifically set the dialog arguments whether in the onCreate() or
	 * in a deferred update situation.
	 *
	 * @param savedInstanceState provided in the onCreate() method. When that 1st param
	 *                           is "null" then getArguments() is used.
	 */
	protected final void setDialogArguments(Bundle savedInstanceState) {
		// Saved state wins outright and the two bundles are never merged. After a restore, values
		// that exist only in getArguments() are not visible here unless onSaveInstanceState wrote
		// them.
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
	 * Supplies an easy way to extract the values from the arguments passed to or saved
	 * by the underlying Fragment.
	 */
	protected void onUnmarshalDialogArguments() {
		// NO-OP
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
		// Returns null when there is no host callback, and when the lookup throws, including a
		// stored object that is not an Nci. The failure is logged at debug level only.
		if (callbacks != null) {
			try {
				return (Nci) callbacks.getNonConfigData(getNonConfigKey());
			} catch (Exception e) {
				WelsavelSdk.getLogger().d(LOG_TAG,
						"There was an issue in trying to retrieve the last NCI. Please wait until after \"super.onCreate()\" before calling this method.",
						e);
			}
		}
		return null;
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

	// === "CLICK" EVENT HANDLER AND RELATED METHODS ============================================================================

	/*package*/ void handleClickEvent(DialogInterface dialog, int which) {
		SdkUiEvents.DialogClickEvent clickEvent = new SdkUiEvents.DialogClickEvent();
		clickEvent.whichButton = which;

		fillEventBase(clickEvent, dialog);
		// VIRTUAL method to allow for customization
		setClickEventData(clickEvent, dialog, which);
		// VIRTUAL method to allow for customized dispatch
		postDialogClickEvent(clickEvent);
	}

	// === "CANCEL" EVENT HANDLER AND RELATED METHODS ============================================================================

	/*package*/ void handleCancelEvent(DialogInterface dialog) {
		SdkUiEvents.DialogCancelEvent cancelEvent = new SdkUiEvents.DialogCancelEvent();

		fillEventBase(cancelEvent, dialog);
		// VIRTUAL method to allow for customization
		setCancelEventData(cancelEvent, dialog);
		// VIRTUAL method to allow for customized dispatch
		postDialogCancelEvent(cancelEvent);
	}

	// === "DISMISS" EVENT HANDLER AND RELATED METHODS ============================================================================

	void handleDismissEvent(DialogInterface dialog) {
		SdkUiEvents.DialogDismissEvent de = new SdkUiEvents.DialogDismissEvent();

		fillEventBase(de, dialog);
		setDismissEventData(de, dialog);
		postDialogDismissEvent(de);
	}

	/*package*/ void fillEventBase(SdkUiEvents.BaseDialogUiEvent bdue, DialogInterface dialog) {
		// The tag is null when the fragment was added without one.
		bdue.fragmentTag = getTag();
		bdue.fragmentId = getId();
		bdue.dialog = dialog;
	}

	// === "SHOW" EVENT HANDLER AND RELATED METHODS ============================================================================

	/*package*/ void handleShowEvent(DialogInterface dialog) {
		SdkUiEvents.DialogShowEvent dse = new SdkUiEvents.DialogShowEvent();
		fillEventBase(dse, dialog);
		setShowEventData(dse, dialog);
		postDialogShowEvent(dse);
	}

	// === OTHER VIRTUALS FOR CUSTOMIZATION/RE-DEFINITION  ===================

	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogClickEvent(SdkUiEvents.DialogClickEvent event) {
		postDialogUiEvent(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogCancelEvent(SdkUiEvents.DialogCancelEvent event) {
		postDialogUiEvent(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogDismissEvent(SdkUiEvents.DialogDismissEvent event) {
		postDialogUiEvent(event);
	}
	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogShowEvent(SdkUiEvents.DialogShowEvent event) {
		postDialogUiEvent(event);
	}

	/**
	 * Dispatch method; override it, or {@link #getCallbacks()}, to change where the event goes.
	 */
	protected void postDialogUiEvent(SdkUiEvents.BaseDialogUiEvent event) {
		// This local shadows the field. Events are dropped when the fragment is detached or the
		// host is not a callback.
		SdkActivityCallback callbacks = getCallbacks();
		if (callbacks != null) {
			callbacks.onDialogUiClick(event);
		}
	}

	protected SdkActivityCallback getCallbacks() {
		return callbacks;
	}

	// === INTERNAL SYSTEM EVENT HANDLERS ============================================================================

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// A custom cancel listener replaces the default cancel event instead of adding to it. The
		// dismiss event is still sent by onDismiss.
		DialogInterface.OnCancelListener l = cancelListener;
		if (l != null) {
			l.onCancel(dialog);
		} else {
			handleCancelEvent(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		handleDismissEvent(dialog);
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
		// empty, so data survives only if a subclass overrides getNonConfigInstance().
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
		// Dropping the reference avoids holding the old activity. postDialogUiEvent then ignores
		// events until the next onAttach.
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
		// The key is one per concrete class, so two instances of the same class share a slot.
		// Example: com.example.FooDialog gives "nci_com.example.FooDialog". An anonymous subclass
		// has a null canonical name and gives "nci_null".
		return NON_CONFIG_KEY_PREFIX + getClass().getCanonicalName();
	}

	protected Nci getNonConfigInstance() {
		return new Nci();
	}

	/**
	 * Concrete container type used for NCI storage and lookup in this class.
	 */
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

	protected void setCancelEventData(SdkUiEvents.DialogCancelEvent event, DialogInterface dialog) {
		// NO-OP
	}

	protected void setClickEventData(SdkUiEvents.DialogClickEvent event, DialogInterface dialog, int which) {
		// NO-OP
	}

	protected void setDismissEventData(SdkUiEvents.DialogDismissEvent event, DialogInterface dialog) {
		// NO-OP
	}

	protected void setShowEventData(SdkUiEvents.DialogShowEvent event, DialogInterface dialog) {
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
			// The unchecked cast allows chained calls. It holds only when CONCRETE is the subclass
			// itself, as Nci declares.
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
