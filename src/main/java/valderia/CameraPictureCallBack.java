/*
 * Receives a captured still image from the android.hardware.Camera API and hands it to a ZXing
 * mobile managed implementation. Registration binds the class and its one native method at load
 * time. The no-argument constructor activates the managed peer, and onPictureTaken forwards the
 * image bytes and the camera to it as they arrive.
 */
package valderia;

public class CameraPictureCallBack
	implements
		mono.android.IGCUserPeer,
		android.hardware.Camera.PictureCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPictureTaken:([BLandroid/hardware/Camera;)V:GetOnPictureTaken_arrayBLandroid_hardware_Camera_Handler:Android.Hardware.Camera/IPictureCallbackInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("ZXing.Mobile.CameraPictureCallBack, ZXingNetMobile", CameraPictureCallBack.class, __md_methods);
	}


	public CameraPictureCallBack ()
	{
		super ();
		if (getClass () == CameraPictureCallBack.class)
			mono.android.TypeManager.Activate ("ZXing.Mobile.CameraPictureCallBack, ZXingNetMobile", "", this, new java.lang.Object[] {  });
	}


	public void onPictureTaken (byte[] data, android.hardware.Camera camera)
	{
		n_onPictureTaken (data, camera);
	}

	private native void n_onPictureTaken (byte[] data, android.hardware.Camera camera);

	/**
	 * Lazily created holder for Java objects the managed peer keeps alive.
	 * monodroidClearReferences empties it but does not discard it.
	 */
	private java.util.ArrayList refList;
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
