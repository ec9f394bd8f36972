/*
 * Lets callers redraw the whole toolbar from a state, or change only the tooltip's visibility.
 */
package it.dralefen.sdk.internal.widget.bottomtoolbar;

public interface DralefenBottomToolbarViewInterface {
	void renderState(DralefenBottomToolbarState state);
	void setTooltipVisibility(int visibility);
}
