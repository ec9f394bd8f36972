/*
 * Abstract base for AppCompatActivity hosts driven by a delegate of type D; it supplies no retain
 * fragment and leaves the non-config save and wishlist count hooks empty.
 */
package com.welsavel.sdk.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrito.plugin.SdkActivityDelegate;
import com.obrito.plugin.SdkAppCompatActivity;

public abstract class SdkBaseAppCompatActivity<D extends SdkActivityDelegate<? extends AppCompatActivity, ? extends SdkActivityCallback>> extends SdkAppCompatActivity<D> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ActivityCacheFragment createRetainFragment(){
		// Null means no ActivityCacheFragment is supplied here; subclasses override this to
		// provide one.
		return null;
	}

	@Override
	public void onSaveNonConfigData() {
		// NO-OP
	}

	@Override
	public void onUpdateWishlistState(int wishlistCount) {
		// NO-OP
	}
}
