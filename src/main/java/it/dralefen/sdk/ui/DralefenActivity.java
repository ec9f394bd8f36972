/*
 * On first creation the activity builds the fragment from its intent extras and gives it a close
 * delegate that finishes the activity. After recreation the fragment manager has already restored
 * the fragment, so only that delegate is attached again. Back presses and session requests are
 * passed on to the fragment. The delegate callbacks are defaults that do nothing or return true.
 */
package it.dralefen.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import it.dralefen.sdk.R;
import it.dralefen.sdk.DralefenActivityDelegate;
import it.dralefen.sdk.DralefenFragmentCloseDelegate;
import it.dralefen.sdk.DralefenItemDescriptor;
import it.dralefen.sdk.DralefenSession;
import it.dralefen.sdk.helpers.DralefenSessionProvider;
import it.dralefen.sdk.labs.DralefenListDescriptor;

import java.util.List;

/**
 * Hosts a single DralefenFragment, found again by FRAGMENT_TAG, and closes itself when that fragment
 * asks.
 */
public class DralefenActivity extends AppCompatActivity implements DralefenActivityDelegate, DralefenSessionProvider {

	/**
	 * The same tag both adds the fragment and finds it later; each lookup casts the result to
	 * DralefenFragment.
	 */
	private final static String FRAGMENT_TAG = "FRAGMENT_TAG";

	/**
	 * Any extras the caller adds to this intent become the fragment's arguments in onCreate.
	 */
	public static Intent getIntent(Context context) {
		return new Intent(context, DralefenActivity.class);
	}


	private final DralefenFragmentCloseDelegate fragmentCloseDelegate = new DralefenFragmentCloseDelegate() {
		@Override
		public void closeDralefenFragment() {
			finish();
		}
	};


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dralefen);

		// Null only on first creation. On recreation the restored fragment is a new object, so it
		// is given this activity's delegate instead of being replaced.
		if (savedInstanceState == null) {
			DralefenFragment fragment = DralefenFragment.newInstance();
			fragment.setArguments(getIntent() == null ? null : getIntent().getExtras());
			fragment.setDralefenFragmentCloseDelegate(fragmentCloseDelegate);

			getSupportFragmentManager().beginTransaction()
					.replace(R.id.dralefen_viewGroup_fragmentContainer, fragment, FRAGMENT_TAG)
					.commit();
		} else {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
			if (fragment != null) {
				((DralefenFragment)fragment).setDralefenFragmentCloseDelegate(fragmentCloseDelegate);
			}
		}
	}


	/**
	 * Does not call super: the fragment decides what Back does, and it can close the activity
	 * through the delegate.
	 */
	@Override
	public void onBackPressed() {
		((DralefenFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).onBackPressed();
	}


	//////////////////////////////
	// DralefenSessionProvider //
	//////////////////////////////

	@Override
	@Nullable
	public final DralefenSession getSession() {
		return ((DralefenFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG)).getSession();
	}


	//////////////////////
	// Delegate Methods //
	//////////////////////

	@Override
	public void didCreateList(DralefenListDescriptor listDescriptor) {}

	@Override
	public void didOpenSession(DralefenSession session) {}

	@Override
	public boolean shouldDisplayDefaultItemDetailLayerForItem(DralefenItemDescriptor itemDescriptor) {
		// Returning true lets the default item detail and list layers show.
		return true;
	}

	@Override
	public boolean shouldDisplayDefaultListLayerForItems(List<DralefenItemDescriptor> items) {
		return true;
	}

}
