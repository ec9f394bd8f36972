/*
 * Biometric authentication callback that reports only success to a managed peer. The static block
 * registers one native method, the constructor activates the peer, and onAuthenticationSucceeded
 * hands the result straight to native code. The error, help and failure callbacks are not
 * overridden, so they keep the inherited behavior of AuthenticationCallback.
 */
package norritec;

public class BiometricHelper
	extends android.hardware.biometrics.BiometricPrompt.AuthenticationCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAuthenticationSucceeded:(Landroid/hardware/biometrics/BiometricPrompt$AuthenticationResult;)V:GetOnAuthenticationSucceeded_Landroid_hardware_biometrics_BiometricPrompt_AuthenticationResult_Handler\n" +
			"";
		mono.android.Runtime.register ("TJX.US.TJMaxx.Droid.Services.Authetication.BiometricHelper, TJX.US.TJMaxx.Droid", BiometricHelper.class, __md_methods);
	}


	public BiometricHelper ()
	{
		super ();
		if (getClass () == BiometricHelper.class)
			mono.android.TypeManager.Activate ("TJX.US.TJMaxx.Droid.Services.Authetication.BiometricHelper, TJX.US.TJMaxx.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAuthenticationSucceeded (android.hardware.biometrics.BiometricPrompt.AuthenticationResult result)
	{
		// The result is passed through unchanged, and nothing runs on the Java side after the
		// native call returns.
		n_onAuthenticationSucceeded (result);
	}

	private native void n_onAuthenticationSucceeded (android.hardware.biometrics.BiometricPrompt.AuthenticationResult result);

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
