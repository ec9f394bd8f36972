/*
 * Forwards three configuration and login callbacks to a managed listener. Each public method
 * passes its argument, if it has one, to a private native method that the static block registers
 * at class initialization. The constructor then activates the managed peer.
 */
package mono.com.obrito.plugin;

public class SynchronyPlugIn_ConfigListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.obrito.plugin.SynchronyPlugIn.ConfigListener
{
	public static final String __md_methods;
	static {
		// Entries follow the layout name:signature:handler getter:type and assembly. The signature
		// (Z)V marks one boolean parameter and no return value, matching onLogInStatusChanged and
		// onPluginInitializeComplete.
		__md_methods = 
			"n_onConfigUpdated:()V:GetOnConfigUpdatedHandler:Com.Obrito.Plugin.SynchronyPlugIn/IConfigListenerInvoker, sypi-3.8.4\n" +
			"n_onLogInStatusChanged:(Z)V:GetOnLogInStatusChanged_ZHandler:Com.Obrito.Plugin.SynchronyPlugIn/IConfigListenerInvoker, sypi-3.8.4\n" +
			"n_onPluginInitializeComplete:(Z)V:GetOnPluginInitializeComplete_ZHandler:Com.Obrito.Plugin.SynchronyPlugIn/IConfigListenerInvoker, sypi-3.8.4\n" +
			"";
		mono.android.Runtime.register ("Com.Obrito.Plugin.SynchronyPlugIn+IConfigListenerImplementor, sypi-3.8.4", SynchronyPlugIn_ConfigListenerImplementor.class, __md_methods);
	}


	public SynchronyPlugIn_ConfigListenerImplementor ()
	{
		super ();
		// Only an instance of this exact class, not of a subclass, gets its managed peer here.
		if (getClass () == SynchronyPlugIn_ConfigListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Obrito.Plugin.SynchronyPlugIn+IConfigListenerImplementor, sypi-3.8.4", "", this, new java.lang.Object[] {  });
	}


	public void onConfigUpdated ()
	{
		n_onConfigUpdated ();
	}

	private native void n_onConfigUpdated ();


	public void onLogInStatusChanged (boolean p0)
	{
		n_onLogInStatusChanged (p0);
	}

	private native void n_onLogInStatusChanged (boolean p0);


	public void onPluginInitializeComplete (boolean p0)
	{
		n_onPluginInitializeComplete (p0);
	}

	private native void n_onPluginInitializeComplete (boolean p0);

	private java.util.ArrayList refList;
	/**
	 * Holds references for the runtime in a list created on first use. Clearing keeps the list
	 * allocated.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
