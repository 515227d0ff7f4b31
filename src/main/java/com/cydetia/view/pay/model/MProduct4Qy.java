/*
 * Carries a shop, a product and session settings for a customer service session. Only shopName and
 * sessionTitle can be set through this class; every other field has just a getter here. The String
 * fields are null and the two boolean flags are false until they are assigned.
 */
package com.cydetia.view.pay.model;

/** A shop and product that a customer service session is opened for. */
public class MProduct4Qy {

	private String shopName;
	private String sessionTitle;
	private String quKftx;
	private String qyMerchantUrl;
	private String qyMerchantId;
	private String productUrl;
	private String productDesc;
	private String productUnit;
	private String productPrice;
	private String productPic;
	private String vipLevel;
	private String staffId;
	private String groupId;
	private boolean sendProduct;
	private boolean openRobotInShuntMode;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSessionTitle() {
		return sessionTitle;
	}

	public void setSessionTitle(String sessionTitle) {
		this.sessionTitle = sessionTitle;
	}

	public String getQuKftx() {
		return quKftx;
	}

	public String getQyMerchantUrl() {
		return qyMerchantUrl;
	}

	public String getQyMerchantId() {
		return qyMerchantId;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductUnit() {
		return productUnit;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getProductPic() {
		return productPic;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public String getStaffId() {
		return staffId;
	}

	public String getGroupId() {
		return groupId;
	}

	public boolean isSendProduct() {
		return sendProduct;
	}

	public boolean isOpenRobotInShuntMode() {
		return openRobotInShuntMode;
	}
}
