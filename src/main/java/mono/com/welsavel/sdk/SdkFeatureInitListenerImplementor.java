/*
 * Relays the SDK feature-initialisation callbacks to a managed .NET object through Mono's native
 * bridge: failure arrives with an exception, success with a result object. The static block
 * registers the native methods first, and the constructor activates the managed peer.
 */
package mono.com.welsavel.sdk;

public class SdkFeatureInitListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welsavel.sdk.SdkFeatureInitListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_initError:(Ljava/lang/Exception;)V:GetInitError_Ljava_lang_Exception_Handler:Com.Welsavel.Sdk.ISdkFeatureInitListenerInvoker, sypi-3.8.4\n" +
			"n_initSuccessful:(Ljava/lang/Object;)V:GetInitSuccessful_Ljava_lang_Object_Handler:Com.Welsavel.Sdk.ISdkFeatureInitListenerInvoker, sypi-3.8.4\n" +
			"";
		mono.android.Runtime.register ("Com.Welsavel.Sdk.ISdkFeatureInitListenerImplementor, sypi-3.8.4", SdkFeatureInitListenerImplementor.class, __md_methods);
	}


	public SdkFeatureInitListenerImplementor ()
	{
		super ();
		// Skipped for subclasses, so construction through a subclass does not activate this
		// managed type.
		if (getClass () == SdkFeatureInitListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welsavel.Sdk.ISdkFeatureInitListenerImplementor, sypi-3.8.4", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void initError (java.lang.Exception p0)
	{
		n_initError (p0);
	}

	private native void n_initError (java.lang.Exception p0);


	@Override
	public void initSuccessful (java.lang.Object p0)
	{
		n_initSuccessful (p0);
	}

	private native void n_initSuccessful (java.lang.Object p0);

	/**
	 * Created by the first monodroidAddReference call and only emptied, never reset to null, by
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
		if (refList != null)
			refList.clear ();
	}
}
