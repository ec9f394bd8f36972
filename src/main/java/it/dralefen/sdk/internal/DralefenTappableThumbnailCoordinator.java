/*
 * Opens the preview activity for one thumbnail and tracks it as the single active preview.
 * launchPreview() writes the bitmap to a private file, then starts the activity with the
 * thumbnail's window position and size as extras and no transition. onPreviewShown() hides the
 * thumbnail; onPreviewDismissed() shows it again and frees the shared slot. Both post their work
 * to the UI thread.
 */
package it.dralefen.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import javax.annotation.Nullable;

/**
 * activeInstance is static and shared by all thumbnails. It is set on construction and cleared
 * in onPreviewDismissed(), or in launchPreview() when there is no bitmap to preview.
 */
class DralefenTappableThumbnailCoordinator {

	/**
	 * Each extra key is this prefix followed by .left, .top, .width or .height.
	 */
	static String extraPrefix = "it.dralefen.android.thumbnail";
	static String tempImageFileName = "tmpImage";

	private static DralefenTappableThumbnailCoordinator activeInstance;

	@Nullable
	static DralefenTappableThumbnailCoordinator getInstance() {
		return activeInstance;
	}

	private DralefenTappableThumbnail thumbnail;

	DralefenTappableThumbnailCoordinator(DralefenTappableThumbnail dralefenTappableThumbnail) {
		thumbnail = dralefenTappableThumbnail;
		activeInstance = this;
	}

	void launchPreview() {
		// The image reaches the preview activity through the private file tempImageFileName, not
		// the intent. Without a loaded BitmapDrawable no preview opens.
		if (!(thumbnail.getDrawable() instanceof BitmapDrawable)
				|| ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null) {
			if (activeInstance == this) {
				activeInstance = null;
			}
			return;
		}
		saveBitmap(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

		int loc[] = new int[2];
		// loc[0] is the left edge and loc[1] the top edge, both in window coordinates.
		thumbnail.getLocationInWindow(loc);

		Intent intent;
		intent = new Intent(thumbnail.getContext(), DralefenTappableThumbnailPreviewActivity.class)
				.putExtra(extraPrefix + ".left", loc[0])
				.putExtra(extraPrefix + ".top", loc[1])
				.putExtra(extraPrefix + ".width", thumbnail.getWidth())
				.putExtra(extraPrefix + ".height", thumbnail.getHeight());
		// The following transition override sets zero enter and exit animations; its cast needs
		// the thumbnail's context to be an Activity.
		thumbnail.getContext().startActivity(intent);
		((Activity) thumbnail.getContext()).overridePendingTransition(0,0);
	}

	void onPreviewShown() {
		((Activity) thumbnail.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thumbnail.setVisibility(View.INVISIBLE);
			}
		});
	}

	void onPreviewDismissed() {
		((Activity) thumbnail.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				thumbnail.setVisibility(View.VISIBLE);
				activeInstance = null;
			}
		});
	}


	/**
	 * Compresses to JPEG at quality 100 in memory, then writes the bytes in one go. MODE_PRIVATE
	 * replaces any earlier file with the same name.
	 */
	private void saveBitmap(Bitmap bitmap) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			FileOutputStream fos = thumbnail.getContext().openFileOutput(tempImageFileName, Context.MODE_PRIVATE);
			fos.write(bos.toByteArray());
			fos.close();
		} catch (Exception e) {
			// A failure is only logged, and launchPreview still starts the activity.
			DralefenLog.e("", "Failed to save temp file", e);
		}
	}

}
