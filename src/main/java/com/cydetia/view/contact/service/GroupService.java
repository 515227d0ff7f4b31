/*
 * Runs group server calls off the calling thread. Each public method wraps one GroupHttpProvider
 * call in an MAsyncTask bound to the caller's DataCallbackHandler and starts it at once, so
 * results come back through the callback, never as return values. The paged methods pass page and
 * size straight through. joinGroup checks the MReturnData envelope itself and turns a null or
 * unsuccessful answer into an AppException.
 */
package com.cydetia.view.contact.service;

import android.content.Context;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MPageObject;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.groupInfo.MGroup;
import com.cydetia.mobile.esn.model.groupInfo.MGroupPerson;
import com.cydetia.view.contact.provider.GroupHttpProvider;

/**
 * Groups: the current person's groups, a group's members, and joining a group. Each method runs
 * one server call in the background and hands its result to the callback.
 */
public class GroupService extends BaseService {

	/**
	 * Created once in the constructor and shared by every task this service starts.
	 */
	private GroupHttpProvider provider;

	public GroupService(Context context) {
		super(context);
		provider = new GroupHttpProvider(context);
	}

	/**
	 * The parameters are final because the anonymous task captures them and reads them later, on
	 * its background thread.
	 */
	public void getUserGroups(final int page, final int size, final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MPageObject<MGroup>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MGroup>>(callback) {
			@Override
			protected MPageObject<MGroup> doBackground(Void... params) {
				return provider.getUserGroups(page, size, personID, communityID);
			}
		}.execute();
	}

	public void getGroupMembers(final int page, final int size, final String groupID, final String communityID,
			DataCallbackHandler<Void, Void, MPageObject<MGroupPerson>> callback) {
		new MAsyncTask<Void, Void, MPageObject<MGroupPerson>>(callback) {
			@Override
			protected MPageObject<MGroupPerson> doBackground(Void... params) {
				return provider.getGroupMembers(page, size, groupID, communityID);
			}
		}.execute();
	}

	/** A refused join reaches the callback's onError. */
	public void joinGroup(final String communityID, final String groupID, final String type,
			DataCallbackHandler<Void, Void, Void> callback) {
		new MAsyncTask<Void, Void, Void>(callback) {
			@Override
			protected Void doBackground(Void... params) {
				// Only the envelope's success flag matters; on success the callback receives null,
				// because Void carries no value.
				MReturnData<Void> result = provider.joinGroup(communityID, groupID, type);
				if (result == null || !result.isSuccess()) {
					throw new AppException(ErrorCode.e0000, new IllegalStateException("join refused"));
				}
				return null;
			}
		}.execute();
	}
}
