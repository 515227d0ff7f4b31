// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): the signed-in user.
package com.qiyukf.unicorn.api;

/**
 * The user shown to the service; data is a JSON array of {key, value, ...} items.
 */
public class YSFUserInfo {
	public String userId;
	public String authToken;
	public String data;
}
