package com.cydetia.view.pay.util;

/**
 * Told the result of a WeChat payment (by WXPayEntryActivity).
 */
public interface IWXPayListener {

	/**
	 * Each method reports one outcome of a payment.
	 */
	void onSuccess();

	void onCancle();

	void onFail(String errStr);
}
