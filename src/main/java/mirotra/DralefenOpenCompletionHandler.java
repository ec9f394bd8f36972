/*
 * Completion callback for an SDK open operation, handed to a managed peer. Registration in the
 * static block binds the class to its managed type, and either constructor activates that peer.
 * onCompletion forwards the error argument to native code unchanged.
 */
package mirotra;

public class DralefenOpenCompletionHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		it.dralefen.sdk.DralefenCompletionHandler
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCompletion:(Lit/dralefen/sdk/exception/DralefenError;)V:GetOnCompletion_Lit_dralefen_sdk_exception_DralefenError_Handler:DralefenSDK.IDralefenCompletionHandlerInvoker, Xamarin.Android.Dralefen\n" +
			"";
		mono.android.Runtime.register ("TJX.Mobile.Common.Droid.Services.DralefenOpenCompletionHandler, TJX.Mobile.Common.Droid", DralefenOpenCompletionHandler.class, __md_methods);
	}


	public DralefenOpenCompletionHandler ()
	{
		super ();
		if (getClass () == DralefenOpenCompletionHandler.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Services.DralefenOpenCompletionHandler, TJX.Mobile.Common.Droid", "", this, new java.lang.Object[] {  });
	}


	public DralefenOpenCompletionHandler (android.content.Context context)
	{
		super ();
		// The second Activate argument names the managed constructor's parameter types, so this
		// path selects the managed constructor taking a Context and passes context through, while
		// the no-argument constructor passes an empty type list.
		if (getClass () == DralefenOpenCompletionHandler.class)
			mono.android.TypeManager.Activate ("TJX.Mobile.Common.Droid.Services.DralefenOpenCompletionHandler, TJX.Mobile.Common.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onCompletion (it.dralefen.sdk.exception.DralefenError error)
	{
		n_onCompletion (error);
	}

	private native void n_onCompletion (it.dralefen.sdk.exception.DralefenError error);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Because the list is created lazily, an instance that never receives a reference holds no
		// list.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
