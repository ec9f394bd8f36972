/*
 * Relays session lifecycle callbacks to a managed .NET object through Mono's native bridge: logout
 * completion and errors, plus session refresh completion and errors. The static block registers
 * six native methods as the class loads, and the constructor activates the managed peer. Each
 * override passes its arguments unchanged to its paired native method and adds no checks or state
 * of its own. The only state is the reference list, which keeps objects added by the runtime
 * reachable until it is cleared.
 */
package mono.com.welsavel.sdk.session;

public class SdkSessionManager_SessionEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.welsavel.sdk.session.SdkSessionManager.SessionEventListener
{
	public static final String __md_methods;
	static {
		// The invoker type names the nested interface with a slash, while the registered
		// implementor name below uses a plus. Each entry's JNI signature must match its native
		// declaration; for onLogoutError that is (ILjava/lang/String;Ljava/lang/Exception;)V.
		__md_methods = 
			"n_onFatalLogoutError:(Ljava/lang/Exception;)V:GetOnFatalLogoutError_Ljava_lang_Exception_Handler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"n_onFatalSessionRefreshError:(Lcom/welsavel/sdk/session/SdkSessionManager$SessionType;Ljava/lang/Exception;)V:GetOnFatalSessionRefreshError_Lcom_welsavel_sdk_session_SdkSessionManager_SessionType_Ljava_lang_Exception_Handler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"n_onLogoutComplete:()V:GetOnLogoutCompleteHandler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"n_onLogoutError:(ILjava/lang/String;Ljava/lang/Exception;)V:GetOnLogoutError_ILjava_lang_String_Ljava_lang_Exception_Handler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"n_onSessionRefreshComplete:(Lcom/welsavel/sdk/session/SdkSessionManager$SessionType;Ljava/lang/String;Ljava/lang/String;J)V:GetOnSessionRefreshComplete_Lcom_welsavel_sdk_session_SdkSessionManager_SessionType_Ljava_lang_String_Ljava_lang_String_JHandler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"n_onSessionRefreshError:(Lcom/welsavel/sdk/session/SdkSessionManager$SessionType;ILjava/lang/String;Ljava/lang/Exception;)V:GetOnSessionRefreshError_Lcom_welsavel_sdk_session_SdkSessionManager_SessionType_ILjava_lang_String_Ljava_lang_Exception_Handler:Com.Welsavel.Sdk.Session.SdkSessionManager/ISessionEventListenerInvoker, sypi-3.8.4\n" +
			"";
		mono.android.Runtime.register ("Com.Welsavel.Sdk.Session.SdkSessionManager+ISessionEventListenerImplementor, sypi-3.8.4", SdkSessionManager_SessionEventListenerImplementor.class, __md_methods);
	}


	public SdkSessionManager_SessionEventListenerImplementor ()
	{
		super ();
		// Runs activation only for this exact class, not for subclasses.
		if (getClass () == SdkSessionManager_SessionEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welsavel.Sdk.Session.SdkSessionManager+ISessionEventListenerImplementor, sypi-3.8.4", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onFatalLogoutError (java.lang.Exception p0)
	{
		n_onFatalLogoutError (p0);
	}

	private native void n_onFatalLogoutError (java.lang.Exception p0);


	@Override
	public void onFatalSessionRefreshError (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, java.lang.Exception p1)
	{
		n_onFatalSessionRefreshError (p0, p1);
	}

	private native void n_onFatalSessionRefreshError (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, java.lang.Exception p1);


	@Override
	public void onLogoutComplete ()
	{
		n_onLogoutComplete ();
	}

	private native void n_onLogoutComplete ();


	/**
	 * The int, string and exception are forwarded as given with no validation, so null values
	 * reach the managed handler unchanged.
	 */
	@Override
	public void onLogoutError (int p0, java.lang.String p1, java.lang.Exception p2)
	{
		n_onLogoutError (p0, p1, p2);
	}

	private native void n_onLogoutError (int p0, java.lang.String p1, java.lang.Exception p2);


	@Override
	public void onSessionRefreshComplete (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, java.lang.String p1, java.lang.String p2, long p3)
	{
		// The long is passed as a 64-bit JNI value, matching the trailing J in its registered
		// signature.
		n_onSessionRefreshComplete (p0, p1, p2, p3);
	}

	private native void n_onSessionRefreshComplete (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, java.lang.String p1, java.lang.String p2, long p3);


	@Override
	public void onSessionRefreshError (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, int p1, java.lang.String p2, java.lang.Exception p3)
	{
		// The argument order, with the session type first, must match the registered signature,
		// because JNI arguments are bound by position.
		n_onSessionRefreshError (p0, p1, p2, p3);
	}

	private native void n_onSessionRefreshError (com.welsavel.sdk.session.SdkSessionManager.SessionType p0, int p1, java.lang.String p2, java.lang.Exception p3);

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
		// Clearing keeps the list object, so later adds skip allocation.
		if (refList != null)
			refList.clear ();
	}
}
