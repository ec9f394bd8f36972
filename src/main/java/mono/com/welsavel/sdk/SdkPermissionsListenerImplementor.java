/*
 * Relays the SDK permission-flow callbacks to a managed .NET object through Mono's native bridge.
 * The static block registers the four native methods once, when the class loads, and the
 * constructor activates the managed peer, so every override can hand its arguments straight to the
 * native method it pairs with. The full-denial and rationale callbacks carry the activity, a
 * rationale handler and one list. The partial-denial callback adds a second list, and the granted
 * callback carries only the activity. Objects passed to monodroidAddReference are held until
 * monodroidClearReferences empties the list.
 */
package mono.com.welsavel.sdk;

public class SdkPermissionsListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welsavel.sdk.SdkPermissionsListener
{
	public static final String __md_methods;
	static {
		// Each entry's JNI signature must match its native declaration below; for example, the
		// partial-denial entry lists four parameters ending in two java.util.List types.
		__md_methods = 
			"n_onHandleSdkFullPermissionsDenial:(Landroid/app/Activity;Lcom/welsavel/sdk/SdkPermissionsRationaleHandler;Ljava/util/List;)V:GetOnHandleSdkFullPermissionsDenial_Landroid_app_Activity_Lcom_welsavel_sdk_SdkPermissionsRationaleHandler_Ljava_util_List_Handler:Com.Welsavel.Sdk.ISdkPermissionsListenerInvoker, sypi-3.8.4\n" +
			"n_onHandleSdkPartialPermissionsDenial:(Landroid/app/Activity;Lcom/welsavel/sdk/SdkPermissionsRationaleHandler;Ljava/util/List;Ljava/util/List;)V:GetOnHandleSdkPartialPermissionsDenial_Landroid_app_Activity_Lcom_welsavel_sdk_SdkPermissionsRationaleHandler_Ljava_util_List_Ljava_util_List_Handler:Com.Welsavel.Sdk.ISdkPermissionsListenerInvoker, sypi-3.8.4\n" +
			"n_onSdkPermissionsGranted:(Landroid/app/Activity;)V:GetOnSdkPermissionsGranted_Landroid_app_Activity_Handler:Com.Welsavel.Sdk.ISdkPermissionsListenerInvoker, sypi-3.8.4\n" +
			"n_onShowSdkPermissionsRationale:(Landroid/app/Activity;Lcom/welsavel/sdk/SdkPermissionsRationaleHandler;Ljava/util/List;)V:GetOnShowSdkPermissionsRationale_Landroid_app_Activity_Lcom_welsavel_sdk_SdkPermissionsRationaleHandler_Ljava_util_List_Handler:Com.Welsavel.Sdk.ISdkPermissionsListenerInvoker, sypi-3.8.4\n" +
			"";
		mono.android.Runtime.register ("Com.Welsavel.Sdk.ISdkPermissionsListenerImplementor, sypi-3.8.4", SdkPermissionsListenerImplementor.class, __md_methods);
	}


	public SdkPermissionsListenerImplementor ()
	{
		super ();
		// Skipped when a subclass is constructed.
		if (getClass () == SdkPermissionsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welsavel.Sdk.ISdkPermissionsListenerImplementor, sypi-3.8.4", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onHandleSdkFullPermissionsDenial (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2)
	{
		n_onHandleSdkFullPermissionsDenial (p0, p1, p2);
	}

	private native void n_onHandleSdkFullPermissionsDenial (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2);


	@Override
	public void onHandleSdkPartialPermissionsDenial (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2, java.util.List p3)
	{
		// Both lists pass through unchanged; what each one means is settled by the caller and the
		// managed handler, not here.
		n_onHandleSdkPartialPermissionsDenial (p0, p1, p2, p3);
	}

	private native void n_onHandleSdkPartialPermissionsDenial (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2, java.util.List p3);


	@Override
	public void onSdkPermissionsGranted (android.app.Activity p0)
	{
		n_onSdkPermissionsGranted (p0);
	}

	private native void n_onSdkPermissionsGranted (android.app.Activity p0);


	@Override
	public void onShowSdkPermissionsRationale (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2)
	{
		n_onShowSdkPermissionsRationale (p0, p1, p2);
	}

	private native void n_onShowSdkPermissionsRationale (android.app.Activity p0, com.welsavel.sdk.SdkPermissionsRationaleHandler p1, java.util.List p2);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never receives a reference allocates
		// nothing.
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
