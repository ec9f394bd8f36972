/*
 * An image view that opens a preview of its bitmap when clicked, through a new
 * DralefenTappableThumbnailCoordinator. The coordinator's static shared instance stops a second
 * preview from opening.
 */
package it.dralefen.sdk.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

class DralefenTappableThumbnail extends DralefenRoundedRectImageView {

	private DralefenTappableThumbnailCoordinator thumbnailCoordinator;

	public DralefenTappableThumbnail(Context context) {
		super(context);
	}

	public DralefenTappableThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DralefenTappableThumbnail(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	@Override
	public void setupView(AttributeSet attrs, int defaultStyle) {
		super.setupView(attrs, defaultStyle);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one preview may be open at a time. Clicks are ignored until onPreviewDismissed()
				// clears the shared active instance.
				if (DralefenTappableThumbnailCoordinator.getInstance() != null) {
					return;
				}

				// Constructing the coordinator makes it the shared instance before launchPreview()
				// runs. launchPreview() releases it again if there is no bitmap.
				thumbnailCoordinator = new DralefenTappableThumbnailCoordinator(DralefenTappableThumbnail.this);
				thumbnailCoordinator.launchPreview();
			}
		});
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
}
