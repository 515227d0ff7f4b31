package com.cydetia.view.feed.model;

import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.view.other.model.FileBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A comment or instruction waiting to be sent, with its attachments. */
public class UploadCommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String userID;
	public String commentID;
	public String communityID;
	/**
	 * It starts as an empty MComment, so callers set its fields without creating one.
	 */
	public MComment comment = new MComment();
	/**
	 * May be null. CommentHttpProvider then sends no atPersons parameter.
	 */
	public Map<String, String> atPersons;
	public List<FileBean> fileList;
	public int from;
}
