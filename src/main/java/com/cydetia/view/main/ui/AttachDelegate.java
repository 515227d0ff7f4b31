package com.cydetia.view.main.ui;

/**
 * A host screen that lets its page change the host's right top-bar action.
 */
public interface AttachDelegate {

	/**
	 * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	void setAttachRightVisiable(int visiablity);

	void setAttachRightEnable(boolean isEnable);
}
