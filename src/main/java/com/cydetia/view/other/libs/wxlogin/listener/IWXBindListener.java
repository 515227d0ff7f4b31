package com.cydetia.view.other.libs.wxlogin.listener;

/**
 * Waits for the answer of a WeChat sign-in request (WXEntryActivity tells every registered one).
 */
public interface IWXBindListener {

	/** WeChat granted the sign-in; code is the authorisation code to hand to the server. */
	void onBinded(String code);

	/** The sign-in was refused, cancelled or failed. */
	void onCancel();
}
