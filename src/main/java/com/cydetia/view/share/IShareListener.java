package com.cydetia.view.share;

/**
 * Told the result of a share on a platform.
 */
public interface IShareListener {

	void onSuccess();

	/** @param isShowToast whether the success is shown to the user */
	void onSuccess(boolean isShowToast);

	void onFail(String message);

	/**
	 * Called when the share was cancelled, as opposed to failed.
	 */
	void onCancle();
}
