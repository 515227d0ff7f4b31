package com.cydetia.view.main.callback;

/**
 * A view that redraws itself when the theme changes; fragments register such views with
 * addCustomViews and call refreshView from their theme refresh.
 */
public interface IRefreshView {

	/** Applies the current theme colours again. */
	void refreshView();
}
