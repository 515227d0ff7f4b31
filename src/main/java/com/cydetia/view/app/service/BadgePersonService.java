/*
 * Fetches a person's badges from the server inside an MAsyncTask's doBackground and, on a
 * successful reply, replaces the local badge_person rows for that person, community and current
 * user. It then hands the reply to the callback.
 */
package com.cydetia.view.app.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MBadgePerson;
import com.cydetia.view.contact.util.ContactHttpProvider;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The badges of persons.
 */
public class BadgePersonService extends BaseService {

	public BadgePersonService(Context context) {
		super(context);
	}

	/**
	 * Fetches the person's badges in the community and keeps them in the local badge table for the
	 * current user, where the pages read them.
	 */
	public void getOneBadgePerson(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MReturnData<List<MBadgePerson>>> callback) {
		new MAsyncTask<Void, Void, MReturnData<List<MBadgePerson>>>(callback) {
			@Override
			protected MReturnData<List<MBadgePerson>> doBackground(Void... params) {
				MReturnData<List<MBadgePerson>> data = new ContactHttpProvider(mContext).get(
						R.string.contacts_badge_person_path,
						ContactHttpProvider.params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<List<MBadgePerson>>>() {}.getType());
				// Only a successful reply with content touches the table. An empty content list
				// still clears the kept badges, while a failed or null reply leaves them as they
				// were.
				if (data != null && data.isSuccess() && data.getContent() != null) {
					// The current person from DJCacheUtil fills the userID column, so badges are
					// kept per viewer.
					ProviderFactory.getBadgePersonBDProvider(mContext).saveBadgePersons(communityID,
							DJCacheUtil.readPersonID(), personID, data.getContent());
				}
				// The reply is returned even on failure, so the callback sees the refusal or the
				// null.
				return data;
			}
		}.execute();
	}
}
