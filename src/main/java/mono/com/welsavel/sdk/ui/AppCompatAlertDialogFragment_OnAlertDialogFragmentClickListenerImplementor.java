/*
 * Lets managed code receive an alert dialog fragment's click, cancel, dismiss and show events.
 * Class loading registers the four native methods with the Mono runtime, and constructing an
 * instance activates the managed peer. Each callback forwards the DialogInterface, plus the button
 * int for clicks, to its native counterpart. Nothing is filtered or reordered here, so the managed
 * side sees events in whatever order they arrive. refList holds objects added to this peer.
 */
package mono.com.welsavel.sdk.ui;

public class AppCompatAlertDialogFragment_OnAlertDialogFragmentClickListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.welsavel.sdk.ui.AppCompatAlertDialogFragment.OnAlertDialogFragmentClickListener
{
	/**
	 * Each entry names its native method, its JNI signature, the getter for its handler, and the
	 * invoker type with its assembly. The empty string after the last newline ends the table.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDialogButtonClick:(Landroid/content/DialogInterface;I)V:GetOnDialogButtonClick_Landroid_content_DialogInterface_IHandler:Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment/IOnAlertDialogFragmentClickListenerInvoker, sypi-3.8.4\n" +
			"n_onDialogCancel:(Landroid/content/DialogInterface;)V:GetOnDialogCancel_Landroid_content_DialogInterface_Handler:Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment/IOnAlertDialogFragmentClickListenerInvoker, sypi-3.8.4\n" +
			"n_onDialogDismiss:(Landroid/content/DialogInterface;)V:GetOnDialogDismiss_Landroid_content_DialogInterface_Handler:Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment/IOnAlertDialogFragmentClickListenerInvoker, sypi-3.8.4\n" +
			"n_onDialogShow:(Landroid/content/DialogInterface;)V:GetOnDialogShow_Landroid_content_DialogInterface_Handler:Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment/IOnAlertDialogFragmentClickListenerInvoker, sypi-3.8.4\n" +
			"";
		mono.android.Runtime.register ("Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment+IOnAlertDialogFragmentClickListenerImplementor, sypi-3.8.4", AppCompatAlertDialogFragment_OnAlertDialogFragmentClickListenerImplementor.class, __md_methods);
	}
	
	
	public AppCompatAlertDialogFragment_OnAlertDialogFragmentClickListenerImplementor ()
	{
		super ();
		// Always true: the managed peer is activated for every instance
		if (getClass () == AppCompatAlertDialogFragment_OnAlertDialogFragmentClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Welsavel.Sdk.UI.AppCompatAlertDialogFragment+IOnAlertDialogFragmentClickListenerImplementor, sypi-3.8.4", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onDialogButtonClick (android.content.DialogInterface p0, int p1)
	{
		// p1 identifies the pressed button as an int and is passed on without a range check. Any
		// value supplied, negative included, reaches the managed handler.
		n_onDialogButtonClick (p0, p1);
	}
	
	private native void n_onDialogButtonClick (android.content.DialogInterface p0, int p1);
	
	
	public void onDialogCancel (android.content.DialogInterface p0)
	{
		n_onDialogCancel (p0);
	}
	
	private native void n_onDialogCancel (android.content.DialogInterface p0);
	
	
	public void onDialogDismiss (android.content.DialogInterface p0)
	{
		n_onDialogDismiss (p0);
	}
	
	private native void n_onDialogDismiss (android.content.DialogInterface p0);
	
	
	public void onDialogShow (android.content.DialogInterface p0)
	{
		n_onDialogShow (p0);
	}
	
	private native void n_onDialogShow (android.content.DialogInterface p0);
	
	private java.util.ArrayList refList;
	/**
	 * Lazily creates the list, so peers that never get a reference allocate nothing. Clearing
	 * keeps the list for reuse.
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
