package com.cydetia.view.other.component.webview.model.js;

/**
 * Parameter of a "dj" bridge call (JSON from the page): the page opens a product.
 */
public class JSProductParam {

	private String callbackId;
	private String productID;
	/**
	 * A primitive boolean, so a page that omits it gets false.
	 */
	private boolean isRightRefresh;

	public String getCallbackId() {
		return callbackId;
	}

	public String getProductID() {
		return productID;
	}

	public boolean isRightRefresh() {
		return isRightRefresh;
	}
}
