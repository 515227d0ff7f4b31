package com.cydetia.view.other.component.webview.model;

import java.io.Serializable;

/** What a tip-off is about: the reported message and its type ("1" = a feed). */
public class TipoffParam implements Serializable {

	/**
	 * Fixed, so an instance saved under an older build still reads back after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * WebActivity URI-encodes both fields into the tip-off page's query, so they may hold any
	 * text.
	 */
	private String tipoffedMsgID;
	private String tipoffedMsgType;

	public String getTipoffedMsgID() {
		return tipoffedMsgID;
	}

	public void setTipoffedMsgID(String tipoffedMsgID) {
		this.tipoffedMsgID = tipoffedMsgID;
	}

	public String getTipoffedMsgType() {
		return tipoffedMsgType;
	}

	public void setTipoffedMsgType(String tipoffedMsgType) {
		this.tipoffedMsgType = tipoffedMsgType;
	}
}
