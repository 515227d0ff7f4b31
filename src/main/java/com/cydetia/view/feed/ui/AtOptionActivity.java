/*
 * loadLayout gets the recent-set service, and findView sets up a multi-select picker without
 * pull-to-refresh or pull-to-load. processLogic shows a progress dialog and loads the community's
 * members, skipping the current user. Whether that load succeeds or fails, it then calls
 * loadRecent, which reads the recent sets in an AsyncTask and passes both lists to the view in one
 * setData. mAllDataList is filled by the member load and read by loadRecent, so the order of these
 * two steps matters.
 */
package com.cydetia.view.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.view.feed.model.ScopeModel;
import com.cydetia.view.feed.service.RecentContactService;
import com.cydetia.view.feed.util.ScopeConvertor;
import com.cydetia.view.feed.view.ScopeSelectView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the persons to mention (@): the community's members, with the recent receiver sets on top.
 * Done returns RESULT_OK and "result", the JSON of a HashMap from person ID to MContactPerson; the
 * chosen set is kept as a recent one.
 */
public class AtOptionActivity extends BaseTopActivity {

	private ScopeSelectView at_select_view;
	/**
	 * Filled only in the member load's onSuccess. It is still empty when that load fails, and the
	 * picker then shows just the recent sets.
	 */
	private List<ScopeModel> mAllDataList = new ArrayList<ScopeModel>();
	private RecentContactService recentContactService;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_at_option);
		recentContactService = ServiceFactory.getRecentContactService(mContext);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_at_option);
		topbarView.setRightTV(getResources().getString(R.string.btn_done));
		at_select_view = (ScopeSelectView) findViewById(R.id.at_select_view);
		// Multi-select lets several persons be mentioned at once. Pulling is off because the
		// member list arrives from one call, with no paging here.
		at_select_view.setSupportMulti(true);
		at_select_view.setPullLoadEnable(false);
		at_select_view.setPullRefreshEnable(false);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightTVClickListener(this);
	}

	@Override
	protected void processLogic() {
		progressShow(getResources().getString(R.string.processing_loading), false);
		// Members come from the local store when present, otherwise from the network. The recent
		// sets are read only after this returns, so the view is filled once.
		ServiceFactory.getCommunityService(mContext).getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), null,
				new DataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {
					@Override
					public void onSuccess(List<MContactPerson> result) {
						if (result != null) {
							for (MContactPerson person : result) {
								// oneself is not mentioned
								if (!DJCacheUtil.readPersonID().equals(person.getpID())) {
									mAllDataList.add(ScopeConvertor.contactToScope(person));
								}
							}
						}
						loadRecent();
					}

					@Override
					public void onError(AppException e) {
						super.onError(e);
						loadRecent();
					}
				});
	}

	/** Reads the recent sets off the main thread, then shows both lists. */
	private void loadRecent() {
		new AsyncTask<Void, Void, List<List<MContactPerson>>>() {

			@Override
			protected List<List<MContactPerson>> doInBackground(Void... params) {
				return recentContactService.queryContactList();
			}

			@Override
			protected void onPostExecute(List<List<MContactPerson>> queryContactList) {
				// recent stays null, not an empty list, when no sets are kept, and setData
				// receives that null.
				List<List<ScopeModel>> recent = null;
				if (queryContactList != null && !queryContactList.isEmpty()) {
					recent = new ArrayList<List<ScopeModel>>();
					for (List<MContactPerson> list : queryContactList) {
						List<ScopeModel> scopeList = new ArrayList<ScopeModel>();
						for (MContactPerson person : list) {
							scopeList.add(ScopeConvertor.contactToScope(person));
						}
						recent.add(scopeList);
					}
				}
				// Both lists go to the view in a single call once the recent sets are read.
				// progressHide then closes the dialog from processLogic.
				at_select_view.setData(recent, mAllDataList, true, 1);
				progressHide();
			}
		}.execute();
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.topRightTV:
			at_select_view.hideSoftInput();
			// chosen holds the same persons as result and is the list saved as the newest recent
			// set. The keys of result are taken from the picker's selection map.
			final List<MContactPerson> chosen = new ArrayList<MContactPerson>();
			HashMap<String, MContactPerson> result = new HashMap<String, MContactPerson>();
			for (Map.Entry<String, ScopeModel> entry : at_select_view.getSelectMap().entrySet()) {
				MContactPerson person = ScopeConvertor.scopeToContact(entry.getValue());
				result.put(entry.getKey(), person);
				chosen.add(person);
			}
			// The save runs on a plain thread so the database write stays off the main thread. The
			// activity finishes without waiting for it, and saveContactList ignores an empty
			// selection.
			new Thread() {
				@Override
				public void run() {
					recentContactService.saveContactList(chosen);
				}
			}.start();
			Intent data = new Intent();
			// With nothing selected this is the JSON of an empty map, still returned with
			// RESULT_OK.
			data.putExtra("result", new Gson().toJson(result));
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String getPageID() {
		return "FeedAt";
	}
}
