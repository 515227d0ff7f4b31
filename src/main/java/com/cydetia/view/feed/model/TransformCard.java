/*
 * Plain serializable holder of a card's numeric type, title, description and data, with only
 * getters and setters.
 */
package com.cydetia.view.feed.model;

import java.io.Serializable;

/** A card that forwards a page into a new feed. */
public class TransformCard implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored or passed instances be read back after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String title;
	private String desc;
	private String data;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
