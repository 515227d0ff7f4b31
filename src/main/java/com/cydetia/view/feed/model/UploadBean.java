package com.cydetia.view.feed.model;

/** A message in the local send queue: its type, JSON, time and status. */
public class UploadBean {

	public String messageType;
	public String messageJson;
	public String messageTime;
	public int messageStatus;
}
