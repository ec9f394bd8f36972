/*
 * Forwards every search-task event from the SDK listener interface to a managed peer: failures
 * with their error list, the final response, and four kinds of progress update. The static block
 * registers six native entries, the constructor activates the peer, and each public override calls
 * its matching native overload with the same arguments. Java overload resolution on the update's
 * static type picks which native method runs, and the table maps each overload to a distinct
 * handler getter. refList keeps runtime-supplied objects reachable for as long as this instance
 * holds them.
 */
package mirotra;

public class DralefenSearchTaskListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		it.dralefen.sdk.DralefenSearchTaskListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Four entries share the name n_onDralefenSearchTaskReceivedUpdate and differ only in the
		// update type within the JNI signature, each with its own handler getter. Keep every
		// signature identical to its native overload below.
		__md_methods = 
			"n_onDralefenSearchTaskFailed:(Lit/dralefen/sdk/DralefenSearchTask;Ljava/util/List;)V:GetOnDralefenSearchTaskFailed_Lit_dralefen_sdk_DralefenSearchTask_Ljava_util_List_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskFinished:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponse;)V:GetOnDralefenSearchTaskFinished_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponse_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$ImageUploaded;)V:GetOnDralefenSearchTaskReceivedUpdate_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_ImageUploaded_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$JobCreated;)V:GetOnDralefenSearchTaskReceivedUpdateJobId_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_JobCreated_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$ResultsReceived;)V:GetOnDralefenSearchTaskReceivedUpdateResults_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_ResultsReceived_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$TagFound;)V:GetOnDralefenSearchTaskReceivedUpdateTagFound_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_TagFound_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"";
		// Registration runs once, when the class is initialized and before any instance exists, so
		// the method table is already in place when the constructor activates the peer.
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Services.DralefenSearchTaskListener, TJX.Mobile.Common.Droid", DralefenSearchTaskListener.class, __md_methods);
	}


	public DralefenSearchTaskListener ()
	{
		super ();
		// The exact-class test lets a subclass skip activation here and activate its own managed
		// type instead of this one.
		if (getClass () == DralefenSearchTaskListener.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Services.DralefenSearchTaskListener, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * errors is a raw List, so its element type is left to the SDK and the list is passed to
	 * native code as is.
	 */
	@Override
	public void onDralefenSearchTaskFailed (it.dralefen.sdk.DralefenSearchTask task, java.util.List errors)
	{
		n_onDralefenSearchTaskFailed (task, errors);
	}

	private native void n_onDralefenSearchTaskFailed (it.dralefen.sdk.DralefenSearchTask task, java.util.List errors);


	@Override
	public void onDralefenSearchTaskFinished (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponse response)
	{
		n_onDralefenSearchTaskFinished (task, response);
	}

	private native void n_onDralefenSearchTaskFinished (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponse response);


	/**
	 * Progress updates arrive through four overloads, and which one runs depends on the update's
	 * declared type at the SDK's call site; each reaches the native overload that has the same
	 * parameter types.
	 */
	@Override
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.ImageUploaded uploaded)
	{
		n_onDralefenSearchTaskReceivedUpdate (task, uploaded);
	}

	/**
	 * Each native overload must keep the parameter types used in its table entry, since the
	 * runtime resolves native methods by name plus JNI signature.
	 */
	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.ImageUploaded uploaded);


	@Override
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.JobCreated created)
	{
		n_onDralefenSearchTaskReceivedUpdate (task, created);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.JobCreated created);


	@Override
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.ResultsReceived received)
	{
		n_onDralefenSearchTaskReceivedUpdate (task, received);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.ResultsReceived received);


	@Override
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.TagFound found)
	{
		n_onDralefenSearchTaskReceivedUpdate (task, found);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask task, it.dralefen.sdk.DralefenSearchResponseUpdate.TagFound found);

	/**
	 * Holds objects the runtime attaches to this listener so they stay strongly reachable from
	 * Java. The list is created on first add and afterwards only emptied, never replaced, by
	 * monodroidClearReferences.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing before any add does nothing, because the list may still be null.
		if (refList != null)
			refList.clear ();
	}
}
