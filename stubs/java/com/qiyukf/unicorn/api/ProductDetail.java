// Stand-in for the QiYu (Unicorn) customer-service SDK (not served by any registry): a product card.
package com.qiyukf.unicorn.api;

/**
 * A product card sent into the consultation.
 */
public class ProductDetail {

	private String title;
	private String url;
	private int show;
	private String desc;
	private String note;
	private boolean alwaysSend;
	private String picture;

	public static class Builder {

		private final ProductDetail detail = new ProductDetail();

		public Builder setTitle(String title) {
			detail.title = title;
			return this;
		}

		public Builder setUrl(String url) {
			detail.url = url;
			return this;
		}

		/** 1 shows the card, 0 hides it. */
		public Builder setShow(int show) {
			detail.show = show;
			return this;
		}

		public Builder setDesc(String desc) {
			detail.desc = desc;
			return this;
		}

		public Builder setNote(String note) {
			detail.note = note;
			return this;
		}

		public Builder setAlwaysSend(boolean alwaysSend) {
			detail.alwaysSend = alwaysSend;
			return this;
		}

		public Builder setPicture(String picture) {
			detail.picture = picture;
			return this;
		}

		public ProductDetail create() {
			return detail;
		}
	}
}
