package com.cydetia.mobile.esn.model.feed;

import java.io.Serializable;
import java.util.List;

/** An action on a feed (read, praise): its count, whether the user did it, and who did. */
public class MFeedAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * count and operated are primitives, so unset values read 0 and false; personList may still be
	 * null.
	 */
	private int count;
	private boolean operated;
	private List<MActionPerson> personList;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isOperated() {
		return operated;
	}

	public void setOperated(boolean operated) {
		this.operated = operated;
	}

	public List<MActionPerson> getPersonList() {
		return personList;
	}
}
