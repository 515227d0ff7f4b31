package com.cydetia.view.main.model;

/** A result code (AppBaseFragment.RESPONSE_CODE_*) and the data that comes with it. */
public class Response<T> {

	/**
	 * Boxed, so it is null until set; compare codes with equals, not ==.
	 */
	private Integer code;
	private T data;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
