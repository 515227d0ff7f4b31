package com.cydetia.mobile.esn.model.topic;

import java.io.Serializable;

/** A topic preset that a new feed is posted under. */
public class MTopicPreset implements Serializable {

	/**
	 * Kept fixed because a preset travels inside a serialized PresetMenu.
	 */
	private static final long serialVersionUID = 1L;

	private String tpID;
	private String tpName;

	public String getTpID() {
		return tpID;
	}

	public String getTpName() {
		return tpName;
	}
}
