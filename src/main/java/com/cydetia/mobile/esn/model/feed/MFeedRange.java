package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;
import java.util.List;

/** The visibility range of a feed: its type and the persons or groups it is sent to. */
public class MFeedRange implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * type is boxed and may be null; persons reuses MActionPerson for its entries.
	 */
	private Integer type;
	private List<MActionPerson> persons;

	public Integer getType() {
		return type;
	}

	public List<MActionPerson> getPersons() {
		return persons;
	}
}
