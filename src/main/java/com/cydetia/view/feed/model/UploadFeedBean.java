/*
 * Holds what is needed to send one feed later: the author, community, feed, receiver maps, flags
 * and attachments, as public fields with no behaviour. Because it is Serializable, every
 * non-transient field value must also be serializable for the object to be written.
 */
package com.cydetia.view.feed.model;

import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.other.model.FileBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A feed waiting to be sent, with its receivers and attachments. */
public class UploadFeedBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userID;
	public String feedID;
	public String communityID;
	public MFeed feed;
	public String smsID;
	public boolean sendWeixin;
	public boolean sendNotice;
	public Map<String, String> atPersons;
	public Map<String, String> persons;
	public Map<String, String> groups;
	public String categories;
	public String topicPresetID;
	public List<FileBean> fileList;
	public int from;
}
