package com.cydetia.view.app.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.common.MReturnObject;
import com.cydetia.mobile.esn.model.feed.MPersonSign;
import com.cydetia.view.main.provider.ProviderFactory;

import java.util.List;

/**
 * The daily sign-in of a preset menu (tagName) in a community.
 */
public class SignInService extends BaseService {

	public SignInService(Context context) {
		super(context);
	}

	/**
	 * Whether the person signed in on signDate (null: today). A success answer means not yet; a
	 * refusal carries the sign-in already made.
	 */
	public void checkSignOn(final String tagName, final String communityID, final String signDate,
			DataCallbackHandler<Void, Void, MReturnData<MPersonSign>> callback) {
		// The provider's answer goes back unchanged, including a null answer or a refusal. This is
		// unlike loadSignInHistory, which unwraps the answer.
		new MAsyncTask<Void, Void, MReturnData<MPersonSign>>(callback) {
			@Override
			protected MReturnData<MPersonSign> doBackground(Void... params) {
				return ProviderFactory.getPortalHttpProvider(mContext).checkSignOn(tagName, communityID, signDate);
			}
		}.execute();
	}

	/** Signs in with a location ("lat,lng") and a face; the answer's message is the MPersonSign JSON (rank, streak, day). */
	public void addSignIn(final String tagName, final String communityID, final String location, final String face,
			DataCallbackHandler<Void, Void, MReturnObject> callback) {
		new MAsyncTask<Void, Void, MReturnObject>(callback) {
			@Override
			protected MReturnObject doBackground(Void... params) {
				// The answer is returned unchanged. The caller parses the MPersonSign JSON out of
				// its message.
				return ProviderFactory.getPortalHttpProvider(mContext).addSignIn(tagName, communityID, location, face);
			}
		}.execute();
	}

	/** The person's sign-ins, newest first. */
	public void loadSignInHistory(final String tagName, final String communityID, DataCallbackHandler<Void, Void, List<MPersonSign>> callback) {
		new MAsyncTask<Void, Void, List<MPersonSign>>(callback) {
			@Override
			protected List<MPersonSign> doBackground(Void... params) {
				MReturnData<List<MPersonSign>> answer = ProviderFactory.getPortalHttpProvider(mContext).loadSignInHistory(tagName, communityID);
				// A refusal, no answer and an answer without content all become the same null. The
				// callback cannot tell them apart from each other.
				return answer != null && answer.isSuccess() ? answer.getContent() : null;
			}
		}.execute();
	}
}
