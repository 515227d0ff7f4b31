package com.cydetia.view.other.listener;

/**
 * Called when the user asks a hint (empty or error) view to load its data again.
 */
public interface ReloadListener {

	/**
	 * The implementation loads the data again and decides what the view shows next.
	 */
	void reloadData();
}
