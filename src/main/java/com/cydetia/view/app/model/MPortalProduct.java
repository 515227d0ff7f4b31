/*
 * One product of the portal product list, parsed from the server's answer by
 * PortalHttpProvider.loadPortalProduct. PortalService keeps the list as JSON under one key per
 * community and person.
 */
package com.cydetia.view.app.model;

/** A product as the portal page lists it. */
public class MPortalProduct {

	private String productID;
	private String productName;
	private String productPic;
	private String productPrice;

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}
}
