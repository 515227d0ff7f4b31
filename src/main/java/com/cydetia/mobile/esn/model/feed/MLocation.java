/*
 * Holds one location as text fields: latitude, longitude, place name, address and GPS timestamp,
 * plus a fixed flag.
 */
package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;

/** A location attached to a feed or a comment. */
public class MLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Latitude and longitude are strings, so parse them before any arithmetic and expect null.
	 */
	private String lat;
	private String lon;
	private String name;
	private String addr;
	private String gpsTimestamp;
	/**
	 * Defaults to false, has no setter, and is read through getFixed rather than isFixed.
	 */
	private boolean fixed;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getGpsTimestamp() {
		return gpsTimestamp;
	}

	public boolean getFixed() {
		return fixed;
	}
}
