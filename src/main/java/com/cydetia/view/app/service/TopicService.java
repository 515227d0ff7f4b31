package com.cydetia.view.app.service;

import android.content.Context;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.provider.TopicReceiveProvider;
import com.cydetia.view.main.provider.ProviderFactory;

/**
 * The preset menus (topics) of a community: from the local table, else from the server (and then
 * kept in the table).
 */
public class TopicService extends BaseService {

	public TopicService(Context context) {
		super(context);
	}

	/** The menu with this ID in the community, or null when neither the table nor the server has it. */
	public void loadPresetMenuByID(final String communityID, final String tagID, DataCallbackHandler<Void, Void, PresetMenu> callback) {
		new MAsyncTask<Void, Void, PresetMenu>(callback) {
			@Override
			protected PresetMenu doBackground(Void... params) {
				TopicReceiveProvider table = ProviderFactory.getTopicReceiveProviderDB(mContext);
				PresetMenu menu = table.loadPresetMenuByID(communityID, tagID);
				// The server is asked only when the table lacks the menu. An empty tagID returns
				// null without any request.
				if (menu == null && StringUtil.isNotEmpty(tagID)) {
					MReturnData<PresetMenu> answer = ProviderFactory.getPortalHttpProvider(mContext).loadPresetMenu(communityID, tagID);
					// Only a successful answer with content is saved. The next call for this ID is
					// then served from the table. A failed answer is not saved, so the server is
					// asked again next time.
					if (answer != null && answer.isSuccess() && answer.getContent() != null) {
						menu = answer.getContent();
						table.savePresetMenu(communityID, menu);
					}
				}
				return menu;
			}
		}.execute();
	}
}
