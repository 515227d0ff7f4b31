// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): where a consultation comes from.
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.pop.SessionListEntrance;

/**
 * The page a consultation starts from, and whom it goes to.
 */
public class ConsultSource {

	public final String sourceUrl;
	public final String sourceTitle;
	public final String custom;
	public String shopId;
	public ProductDetail productDetail;
	public boolean robotFirst;
	public int vipLevel;
	public long staffId;
	public long groupId;
	public SessionListEntrance sessionListEntrance;

	public ConsultSource(String sourceUrl, String sourceTitle, String custom) {
		this.sourceUrl = sourceUrl;
		this.sourceTitle = sourceTitle;
		this.custom = custom;
	}
}
