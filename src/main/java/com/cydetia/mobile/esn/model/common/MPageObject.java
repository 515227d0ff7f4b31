package com.cydetia.mobile.esn.model.common;

import java.util.List;

/** One page of a paged server list with the page and item totals. */
public class MPageObject<T> {

	private List<T> content;
	/**
	 * The boxed totals may be null, as may content; check before unboxing.
	 */
	private Integer totalPage;
	private Long totalNumber;

	public List<T> getContent() {
		return content;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public Long getTotalNumber() {
		return totalNumber;
	}
}
