/*
 * Immutable snapshot of what the bottom toolbar should show: all five fields are set once in the
 * constructor and are only read back, by renderState.
 */
package it.dralefen.sdk.internal.widget.bottomtoolbar;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public final class DralefenBottomToolbarState {

	/**
	 * Each flag picks VISIBLE or GONE for the matching button container.
	 */
	private final boolean enableSelectedLensButton;
	private final boolean enablePhotoGalleryButton;
	private final boolean enableSearchHistoryButton;
	/**
	 * Nullable; a null here clears the selected-lens icon when the state is rendered.
	 */
	private final Drawable selectedLensDrawable;

	/**
	 * A string resource name, not an id: renderState resolves it by name, and a null or empty
	 * value hides the tooltip.
	 */
	@Nullable
	private final String tooltipResName;


	public DralefenBottomToolbarState(boolean enableSelectedLensButton, boolean enablePhotoGalleryButton, boolean enableSearchHistoryButton, @Nullable Drawable selectedLensDrawable, @Nullable String tooltipResName) {
		this.enableSelectedLensButton = enableSelectedLensButton;
		this.enablePhotoGalleryButton = enablePhotoGalleryButton;
		this.enableSearchHistoryButton = enableSearchHistoryButton;
		this.selectedLensDrawable = selectedLensDrawable;
		this.tooltipResName = tooltipResName;
	}

	public boolean shouldEnableSelectedLensButton() {
		return enableSelectedLensButton;
	}

	public boolean shouldEnablePhotoGalleryButton() {
		return enablePhotoGalleryButton;
	}

	public boolean shouldEnableSearchHistoryButton() {
		return enableSearchHistoryButton;
	}

	@Nullable
	public Drawable getSelectedLensDrawable() {
		return selectedLensDrawable;
	}

	@Nullable
	public String getTooltipResName() {
		return tooltipResName;
	}

}
