package com.cydetia.view.feed.model;

/** A person or group that can be picked as a receiver. */
public class ScopeModel {

	/**
	 * One class serves both persons and groups, so the ID alone doesn't say which it is.
	 */
	private String id;
	private String name;
	private String py;
	private String desc;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
