package com.cydetia.view.contact.service;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.mobile.esn.model.personInfo.MPersonAccount;
import com.cydetia.mobile.esn.model.personInfo.MPersonCommon;
import com.cydetia.mobile.esn.model.personInfo.MPersonComplete;
import com.cydetia.view.contact.util.ContactHttpProvider;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.util.Configuration;
import com.google.gson.reflect.TypeToken;
import com.seeyon.esn.entity.mainpage.MobileMainPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static com.cydetia.view.contact.util.ContactHttpProvider.content;
import static com.cydetia.view.contact.util.ContactHttpProvider.params;

/**
 * A person's information from the server: the complete profile, the current person's accounts and
 * "me" summary, the layout of the "me" page, and whether a chat with someone is allowed.
 */
public class PersonService extends BaseService {

	private final ContactHttpProvider provider;

	public PersonService(Context context) {
		super(context);
		provider = new ContactHttpProvider(context);
	}

	/** The person's profile (basic information, card and figures) in the community. */
	public void find(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MPersonComplete> callback) {
		new MAsyncTask<Void, Void, MPersonComplete>(callback) {
			@Override
			protected MPersonComplete doBackground(Void... params) {
				MReturnData<MPersonComplete> data = provider.get(R.string.contacts_person_find_path,
						params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<MPersonComplete>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/** The accounts (phone, email) bound to the current person. */
	public void findAccounts(DataCallbackHandler<Void, Void, List<MPersonAccount>> callback) {
		new MAsyncTask<Void, Void, List<MPersonAccount>>(callback) {
			@Override
			protected List<MPersonAccount> doBackground(Void... params) {
				MReturnData<List<MPersonAccount>> data = provider.get(R.string.contacts_person_accounts_path, null,
						new TypeToken<MReturnData<List<MPersonAccount>>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/** What the "me" page shows of the person: basic information, figures, whether a phone is bound. */
	public void findCommon(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MPersonCommon> callback) {
		new MAsyncTask<Void, Void, MPersonCommon>(callback) {
			@Override
			protected MPersonCommon doBackground(Void... params) {
				MReturnData<MPersonCommon> data = provider.get(R.string.contacts_person_common_path,
						params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<MPersonCommon>>() {}.getType());
				return content(data);
			}
		}.execute();
	}

	/**
	 * The layout of the "me" page in the community. It is also written to
	 * Configuration.getPersonalSourceFilePath, where the page reads it first next time.
	 */
	public void getPersonalSource(final String communityID, DataCallbackHandler<Void, Void, MobileMainPage> callback) {
		new MAsyncTask<Void, Void, MobileMainPage>(callback) {
			@Override
			protected MobileMainPage doBackground(Void... params) {
				MReturnData<MobileMainPage> data = provider.get(R.string.contacts_person_mainpage_path,
						params("communityID", communityID), new TypeToken<MReturnData<MobileMainPage>>() {}.getType());
				MobileMainPage page = content(data);
				// Only a page that arrived is written. A missing page leaves the earlier file in
				// place, for the next start to read.
				if (page != null) {
					File file = new File(Configuration.getPersonalSourceFilePath(mContext));
					try {
						// getParentFile is null for a bare file name, and then there is no
						// directory to create.
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						FileOutputStream out = new FileOutputStream(file);
						// The page is stored as its JSON form in UTF-8, so whatever reads the file
						// must decode it the same way.
						out.write(JSONUtil.toJSON(page).getBytes("UTF-8"));
						out.close();
					} catch (IOException e) {
						// A failed write removes the file, so the next start never reads
						// half-written JSON. The fetched page is still returned to the callback.
						file.delete();
					}
				}
				return page;
			}
		}.execute();
	}

	/** Whether the current person may chat with the person; failType 1 means they are not friends. */
	public void getIMChatCheck(final String personID, final String communityID,
			DataCallbackHandler<Void, Void, MReturnData<Boolean>> callback) {
		new MAsyncTask<Void, Void, MReturnData<Boolean>>(callback) {
			@Override
			protected MReturnData<Boolean> doBackground(Void... params) {
				// The whole envelope is returned rather than its content, so the caller can read
				// failType when the chat is refused.
				return provider.get(R.string.contacts_im_chat_check_path,
						params("personID", personID, "communityID", communityID),
						new TypeToken<MReturnData<Boolean>>() {}.getType());
			}
		}.execute();
	}
}
