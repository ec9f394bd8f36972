/*
 * Builds a right-aligned vertical toolbar with three buttons (selected lens, photo gallery, search
 * history) and a tooltip line. Once the layout is inflated, onFinishInflate caches the child views
 * and wires each button to send its own event to the delegate, if one is set. Callers control the
 * look through getViewInterface: renderState shows or hides each button's container, sets the lens
 * icon and resolves the tooltip text from a string resource name.
 */
package it.dralefen.sdk.internal.widget.bottomtoolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import it.dralefen.sdk.R;

/**
 * Vertical toolbar that inflates its own layout into itself and reports button clicks to the
 * delegate as DralefenBottomToolbarEvent values. Child views are looked up in onFinishInflate, so
 * renderState and the click handling depend on those lookups having run.
 */
public class DralefenBottomToolbar extends LinearLayout {

	/**
	 * One value per button; each click listener sends exactly its own value.
	 */
	public enum DralefenBottomToolbarEvent {
		SELECTED_LENS_BUTTON_CLICK,
		PHOTO_GALLERY_BUTTON_CLICK,
		SEARCH_HISTORY_BUTTON_CLICK
	}

	/**
	 * Each button has three views: the clickable group that takes the listener, the container
	 * whose visibility renderState toggles, and the icon.
	 */
	private ViewGroup selectedLensButton;
	private ViewGroup selectedLensContainer;
	private AppCompatImageView selectedLensIcon;

	private ViewGroup photoGalleryButton;
	private ViewGroup photoGalleryContainer;
	private AppCompatImageView photoGalleryIcon;

	private ViewGroup searchHistoryButton;
	private ViewGroup searchHistoryContainer;
	private AppCompatImageView searchHistoryIcon;

	private AppCompatTextView tooltip;

	/**
	 * Null until setDelegate is called; while it is null, clicks are dropped.
	 */
	private DralefenBottomToolbarDelegate delegate;


	/**
	 * No XML inflation calls onFinishInflate for a view built in code, so this constructor calls
	 * it itself; the XML-facing constructors leave that call to the inflater.
	 */
	public DralefenBottomToolbar(Context context) {
		super(context);
		inflateLayout();
		onFinishInflate();
	}

	public DralefenBottomToolbar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public DralefenBottomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout();
	}

	@TargetApi(21)
	public DralefenBottomToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflateLayout();
	}

	private void inflateLayout() {
		// Attaches the layout's views as children of this view, which is why findViewById on this
		// view finds them later.
		LinearLayout.inflate(getContext(), R.layout.dralefen_bottom_toolbar, this);
		// RIGHT aligns the children to the right edge, and VERTICAL stacks them top to bottom.
		setGravity(Gravity.RIGHT);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		selectedLensButton = findViewById(R.id.dralefenBottomToolbar_viewGroup_selectedLens);
		selectedLensContainer = findViewById(R.id.dralefenBottomToolbar_viewGroup_selectedLensContainer);
		selectedLensIcon = findViewById(R.id.dralefenBottomToolbar_imageView_selectLens);
		// The delegate is read at click time rather than captured here, so setDelegate may be
		// called before or after inflation.
		selectedLensButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onBottomToolbarEvent(DralefenBottomToolbarEvent.SELECTED_LENS_BUTTON_CLICK);
				}
			}
		});

		photoGalleryButton = findViewById(R.id.dralefenBottomToolbar_viewGroup_photoGallery);
		photoGalleryContainer = findViewById(R.id.dralefenBottomToolbar_viewGroup_photoGalleryContainer);
		photoGalleryIcon = findViewById(R.id.dralefenBottomToolbar_imageView_photoGallery);
		photoGalleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onBottomToolbarEvent(DralefenBottomToolbarEvent.PHOTO_GALLERY_BUTTON_CLICK);
				}
			}
		});

		searchHistoryButton = findViewById(R.id.dralefenBottomToolbar_viewGroup_searchHistory);
		searchHistoryContainer = findViewById(R.id.dralefenBottomToolbar_viewGroup_searchHistoryContainer);
		searchHistoryIcon = findViewById(R.id.dralefenBottomToolbar_imageView_searchHistory);
		searchHistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onBottomToolbarEvent(DralefenBottomToolbarEvent.SEARCH_HISTORY_BUTTON_CLICK);
				}
			}
		});

		tooltip = findViewById(R.id.dralefenBottomToolbar_textView_tooltip);
	}


	/////////////////////////////////////
	// DralefenBottomToolbarViewInterface //
	/////////////////////////////////////

	public DralefenBottomToolbarViewInterface getViewInterface() {
		return viewInterface;
	}

	/**
	 * One instance per toolbar, returned by getViewInterface; both of its methods use views cached
	 * in onFinishInflate, including setTooltipVisibility.
	 */
	private final DralefenBottomToolbarViewInterface viewInterface = new DralefenBottomToolbarViewInterface() {
		@Override
		public void renderState(DralefenBottomToolbarState state) {
			// GONE takes a hidden button out of the layout, so the remaining buttons close the
			// gap.
			selectedLensContainer.setVisibility(state.shouldEnableSelectedLensButton() ? View.VISIBLE : View.GONE);
			photoGalleryContainer.setVisibility(state.shouldEnablePhotoGalleryButton() ? View.VISIBLE : View.GONE);
			searchHistoryContainer.setVisibility(state.shouldEnableSearchHistoryButton() ? View.VISIBLE : View.GONE);
			// A null drawable from the state clears the icon.
			selectedLensIcon.setImageDrawable(state.getSelectedLensDrawable());

			String resolvedTooltipText = resolveTooltipText(state.getTooltipResName());
			// INVISIBLE rather than GONE keeps the tooltip's space reserved in the layout.
			tooltip.setVisibility(TextUtils.isEmpty(resolvedTooltipText) ? View.INVISIBLE : View.VISIBLE);
			tooltip.setText(resolvedTooltipText);
		}

		@Override
		public void setTooltipVisibility(int visibility) {
			// Sets the visibility directly; the next renderState overrides it based on the tooltip
			// text.
			tooltip.setVisibility(visibility);
		}
	};


	//////////////
	// Delegate //
	//////////////
	public void setDelegate(DralefenBottomToolbarDelegate delegate) {
		this.delegate = delegate;
	}


	/////////////
	// Helpers //
	/////////////

	private String resolveTooltipText(@Nullable String tooltipResName) {
		// A null or empty name gives an empty string, which renderState turns into a hidden
		// tooltip.
		if (TextUtils.isEmpty(tooltipResName)) return "";

		// Looks the name up as a string resource in the app's own package. getIdentifier returns 0
		// when no such string exists, and getString(0) then throws Resources.NotFoundException, so
		// the name must match a defined string.
		int id = getResources().getIdentifier(tooltipResName, "string", getContext().getPackageName());
		return getContext().getString(id);
	}

}
