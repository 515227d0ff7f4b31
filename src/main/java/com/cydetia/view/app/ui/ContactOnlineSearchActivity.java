/*
 * Reuses the contact search screen but sends each lookup to the server's user list of the cached
 * community, under an add-friend title.
 */
package com.cydetia.view.app.ui;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.contact.ui.ContactSearchActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.List;

/**
 * Finds members to add as friends by asking the server, as ContactSearchActivity finds them
 * locally.
 */
public class ContactOnlineSearchActivity extends ContactSearchActivity {

	@Override
	protected void findView() {
		// Runs the parent's view setup first, then changes only the title.
		super.findView();
		topbarView.setTitle(R.string.add_for_friend);
	}

	@Override
	protected void find(String keyword, DataCallbackHandler<Void, String, List<MContactPerson>> callback) {
		// The community ID is read from the cache on each call, so a change of community applies
		// to the next search; the callback is handed on untouched.
		ServiceFactory.getCommunityService(mContext).getAllUsers(DJCacheUtil.readCommunityID(), keyword, callback);
	}

	@Override
	public String getPageID() {
		return "ContactOnlineSearch";
	}
}
