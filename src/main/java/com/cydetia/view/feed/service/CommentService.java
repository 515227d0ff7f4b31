/*
 * Wraps the comment provider's server calls so callers get results through callbacks. Each public
 * method builds an MAsyncTask around the given callback, and its doBackground makes one provider
 * call with the method's arguments and returns that value unchanged. The one piece of shared state
 * is the CommentHttpProvider created in the constructor, which every task uses. The parameters are
 * final so the anonymous tasks can capture them.
 */
package com.cydetia.view.feed.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.provider.CommentHttpProvider;

import java.util.Map;

/**
 * Comments, instructions and recommendations, and the receivers they can go to. Each method runs
 * one server call in the background and hands its result to the callback.
 */
public class CommentService extends BaseService {

	/**
	 * Created once per service instance and used by every task this service starts.
	 */
	private CommentHttpProvider provider;

	public CommentService(Context context) {
		super(context);
		provider = new CommentHttpProvider(context);
	}

	/**
	 * atPersons and comment are captured by reference, not copied. Changes the caller makes to
	 * them before the task runs are seen by the provider call.
	 */
	public void insertComment(final String communityID, final Map<String, String> atPersons, final MComment comment,
			DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				return provider.insertComment(communityID, atPersons, comment);
			}
		}.execute();
	}

	/**
	 * The bean is handed to the provider whole; this method reads none of its fields.
	 */
	public void insertInstruction(final UploadCommentBean bean, DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				return provider.insertInstruction(bean);
			}
		}.execute();
	}

	public void insertRecommend(final String personID, final String communityID, final String feedID,
			DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				return provider.insertRecommend(personID, communityID, feedID);
			}
		}.execute();
	}

	/**
	 * Neither page nor size is checked here. A zero or negative value reaches the provider as
	 * given.
	 */
	public void findUserGroupsByPage(final String communityID, final int page, final int size,
			DataCallbackHandler<Void, Void, MPageObject<MGroup>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MGroup>>(callback) {
			@Override
			protected MPageObject<MGroup> doBackground(Void... params) {
				return provider.findUserGroupsByPage(communityID, page, size);
			}
		}.execute();
	}

	/**
	 * The keyword, including null or an empty string, goes to the provider unchanged. Any
	 * filtering of the contacts is left to the provider and server.
	 */
	public void getCompanyContactPerson(final String communityID, final String keyword,
			DataCallbackHandler<Void, Void, MPageObject<MContactPerson>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MContactPerson>>(callback) {
			@Override
			protected MPageObject<MContactPerson> doBackground(Void... params) {
				return provider.getCompanyContactPerson(communityID, keyword);
			}
		}.execute();
	}

	/**
	 * All three IDs go to the provider together to fetch a single comment.
	 */
	public void getComment(final String communityID, final String feedID, final String commentID,
			DataCallbackHandler<Void, Void, MComment> callback) {
		new MAsyncTask<Void, Void, MComment>(callback) {
			@Override
			protected MComment doBackground(Void... params) {
				return provider.getComment(communityID, feedID, commentID);
			}
		}.execute();
	}
}
