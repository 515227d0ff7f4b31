/*
 * processLogic reads the cached person ID, shows a progress dialog, and starts an MAsyncTask. The
 * task fetches the black list on a background thread through the person provider, and its callback
 * turns the result into one name per row. Failures go to the activity's errorHandler through the
 * default callback handler.
 */
package com.cydetia.view.me.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The current person's black list, as the server keeps it: one name a row, or a line saying it is
 * empty.
 */
public class BlackPersonsListActivity extends BaseTopActivity {

	private ListView black_list_lv;
	private TextView black_list_empty_tv;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_black_persons);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.black_list_title);
		black_list_lv = (ListView) findViewById(R.id.black_list_lv);
		black_list_empty_tv = (TextView) findViewById(R.id.black_list_empty_tv);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Read before the task starts, so the background call uses the ID held when the screen
		// opened.
		final String personID = DJCacheUtil.readPersonID();
		// Shown before the task runs; the callback handler passed with errorHandler handles the
		// outcome.
		progressShow(getString(R.string.processing_loading), true);
		new MAsyncTask<Void, Void, List<MPersonBasic>>(new DefaultDataCallbackHandler<Void, Void, List<MPersonBasic>>(errorHandler) {
			@Override
			public void onSuccess(List<MPersonBasic> persons) {
				List<String> names = new ArrayList<String>();
				if (persons != null) {
					for (MPersonBasic person : persons) {
						// Only the names are kept, so the rows carry no link back to the person.
						names.add(person.getpName());
					}
				}
				// A new adapter is built on every success instead of updating the old one.
				black_list_lv.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, names));
				// A null result and an empty list both end with no names, so both show the empty
				// line.
				black_list_empty_tv.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}) {
			@Override
			protected List<MPersonBasic> doBackground(Void... params) {
				return ProviderFactory.getPersonProvider(mContext).blackList(personID);
			}
		}.execute();
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return null;
	}
}
