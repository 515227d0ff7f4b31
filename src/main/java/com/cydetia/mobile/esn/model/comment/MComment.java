/*
 * Carries one comment or reply as plain fields: the object it belongs to (ID, type, message), the
 * community, the author and the person replied to, the text with its hiding flags, locations and
 * CDN attachments with their gateway. Nothing is checked or derived, and setters store values as
 * given, so any field may be null.
 */
package com.cydetia.mobile.esn.model.comment;

import com.cydetia.mobile.esn.model.cdn.MCDNFile;
import com.cydetia.mobile.esn.model.cdn.MCDNGateway;
import com.cydetia.mobile.esn.model.feed.MLocation;

import java.io.Serializable;
import java.util.List;

/** A comment on a feed, or a reply to a comment. */
public class MComment implements Serializable {

	/**
	 * Fixed at 1 so serialized comments stay readable; changing it makes earlier serialized forms
	 * fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String objID;
	private String objType;
	private String objMessage;
	private String ctoMessage;
	private String communityID;
	private String personID;
	private String authorID;
	private String authorName;
	private String toAuthorId;
	private String toAuthorName;
	/**
	 * Boxed Integer, so null means no value was set; unboxing it into an int throws
	 * NullPointerException.
	 */
	private Integer replyType;
	private String message;
	/**
	 * Boxed like replyType, so a null here is not the same as 0.
	 */
	private Integer messageHiding;
	private Integer ctomessageHiding;
	/**
	 * setLbs stores the caller's list itself, so later changes to that list show up in this
	 * comment.
	 */
	private List<MLocation> lbs;
	private String extensionDict;
	/**
	 * List elements must be Serializable for the comment to serialize, and MCDNFile, MLocation and
	 * MCDNGateway all are.
	 */
	private List<MCDNFile> cdnAtts;
	private MCDNGateway cdnGateway;

	public String getObjID() {
		return objID;
	}

	public void setObjID(String objID) {
		this.objID = objID;
	}

	public String getObjType() {
		return objType;
	}

	public void setObjType(String objType) {
		this.objType = objType;
	}

	public void setObjMessage(String objMessage) {
		this.objMessage = objMessage;
	}

	public void setCtoMessage(String ctoMessage) {
		this.ctoMessage = ctoMessage;
	}

	public String getCommunityID() {
		return communityID;
	}

	public void setCommunityID(String communityID) {
		this.communityID = communityID;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getAuthorID() {
		return authorID;
	}

	public void setAuthorID(String authorID) {
		this.authorID = authorID;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setToAuthorId(String toAuthorId) {
		this.toAuthorId = toAuthorId;
	}

	public void setToAuthorName(String toAuthorName) {
		this.toAuthorName = toAuthorName;
	}

	public void setReplyType(Integer replyType) {
		this.replyType = replyType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getMessageHiding() {
		return messageHiding;
	}

	public void setMessageHiding(Integer messageHiding) {
		this.messageHiding = messageHiding;
	}

	public void setCtomessageHiding(Integer ctomessageHiding) {
		this.ctomessageHiding = ctomessageHiding;
	}

	public List<MLocation> getLbs() {
		return lbs;
	}

	public void setLbs(List<MLocation> lbs) {
		this.lbs = lbs;
	}

	public String getExtensionDict() {
		return extensionDict;
	}

	public void setCdnAtts(List<MCDNFile> cdnAtts) {
		this.cdnAtts = cdnAtts;
	}

	public void setCdnGateway(MCDNGateway cdnGateway) {
		this.cdnGateway = cdnGateway;
	}
}
