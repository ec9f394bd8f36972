/*
 * Passes search task events from Java to a managed listener: a failure with a list, a finished
 * response, and four kinds of progress update. Each public method hands its two arguments
 * unchanged to a private native method. The static block registers those natives at class
 * initialization, so they are bound before the constructor activates the managed peer or any
 * callback arrives. The reference list at the end is the only per-instance state.
 */
package mono.it.dralefen.sdk;

public class DralefenSearchTaskListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		it.dralefen.sdk.DralefenSearchTaskListener
{
	public static final String __md_methods;
	static {
		// Four entries share the native name n_onDralefenSearchTaskReceivedUpdate. They differ only
		// in the update type in the JNI signature, and each names its own handler getter. Binding
		// therefore uses name plus signature, and each overload reaches a separate managed
		// handler.
		__md_methods = 
			"n_onDralefenSearchTaskFailed:(Lit/dralefen/sdk/DralefenSearchTask;Ljava/util/List;)V:GetOnDralefenSearchTaskFailed_Lit_dralefen_sdk_DralefenSearchTask_Ljava_util_List_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskFinished:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponse;)V:GetOnDralefenSearchTaskFinished_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponse_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$ImageUploaded;)V:GetOnDralefenSearchTaskReceivedUpdate_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_ImageUploaded_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$JobCreated;)V:GetOnDralefenSearchTaskReceivedUpdateJobId_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_JobCreated_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$ResultsReceived;)V:GetOnDralefenSearchTaskReceivedUpdateResults_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_ResultsReceived_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"n_onDralefenSearchTaskReceivedUpdate:(Lit/dralefen/sdk/DralefenSearchTask;Lit/dralefen/sdk/DralefenSearchResponseUpdate$TagFound;)V:GetOnDralefenSearchTaskReceivedUpdateTagFound_Lit_dralefen_sdk_DralefenSearchTask_Lit_dralefen_sdk_DralefenSearchResponseUpdate_TagFound_Handler:DralefenSDK.IDralefenSearchTaskListenerInvoker, Xamarin.Android.Dralefen\n" +
			"";
		// Registers the class under the managed implementor type, using the table above to bind
		// each native declaration below.
		mono.android.Runtime.register ("DralefenSDK.IDralefenSearchTaskListenerImplementor, Xamarin.Android.Dralefen", DralefenSearchTaskListenerImplementor.class, __md_methods);
	}


	public DralefenSearchTaskListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, activates the managed peer here,
		// with no constructor arguments.
		if (getClass () == DralefenSearchTaskListenerImplementor.class)
			mono.android.TypeManager.Activate ("DralefenSDK.IDralefenSearchTaskListenerImplementor, Xamarin.Android.Dralefen", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p1 is passed through as a raw List. The code here neither checks nor converts its elements,
	 * so the element type is whatever the caller supplied.
	 */
	public void onDralefenSearchTaskFailed (it.dralefen.sdk.DralefenSearchTask p0, java.util.List p1)
	{
		n_onDralefenSearchTaskFailed (p0, p1);
	}

	private native void n_onDralefenSearchTaskFailed (it.dralefen.sdk.DralefenSearchTask p0, java.util.List p1);


	/**
	 * Forwards a completed task together with its response, both unchanged.
	 */
	public void onDralefenSearchTaskFinished (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponse p1)
	{
		n_onDralefenSearchTaskFinished (p0, p1);
	}

	private native void n_onDralefenSearchTaskFinished (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponse p1);


	/**
	 * Java chooses among these four overloads by the static type of p1, and each one calls the
	 * native overload with the same parameter types. For example, a call whose p1 is declared
	 * JobCreated reaches the native whose signature ends in $JobCreated;)V, and so the handler
	 * getter listed on that entry rather than the ImageUploaded one.
	 */
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.ImageUploaded p1)
	{
		n_onDralefenSearchTaskReceivedUpdate (p0, p1);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.ImageUploaded p1);


	/**
	 * A JobCreated update takes the same path through its own native overload and its own
	 * registered entry.
	 */
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.JobCreated p1)
	{
		n_onDralefenSearchTaskReceivedUpdate (p0, p1);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.JobCreated p1);


	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.ResultsReceived p1)
	{
		n_onDralefenSearchTaskReceivedUpdate (p0, p1);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.ResultsReceived p1);


	/**
	 * A TagFound update reaches its own native overload in the same way. Adding another update
	 * type needs a matching entry in the table as well as a native declaration.
	 */
	public void onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.TagFound p1)
	{
		n_onDralefenSearchTaskReceivedUpdate (p0, p1);
	}

	private native void n_onDralefenSearchTaskReceivedUpdate (it.dralefen.sdk.DralefenSearchTask p0, it.dralefen.sdk.DralefenSearchResponseUpdate.TagFound p1);

	/**
	 * The reference list for the runtime is created on the first add and emptied but not released
	 * on clear. It accepts duplicates and null.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * A clear before any add finds the field null and does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
