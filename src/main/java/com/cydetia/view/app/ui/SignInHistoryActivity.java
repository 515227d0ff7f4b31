/*
 * Takes the menu name from the launching intent, uses it both as the title and as the key of a
 * history request for the cached community, and fills a plain text list with one formatted line
 * per sign-in. The back button closes the page.
 */
package com.cydetia.view.app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.activity.BaseActivity;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.feed.MPersonSign;
import com.cydetia.view.app.service.SignInService;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The person's sign-ins of one sign-in menu (extra "tagName"), newest first: day, rank and streak.
 */
public class SignInHistoryActivity extends BaseTopActivity {

	private String tagName;
	private ListView history_list;
	private TextView history_empty;
	private ArrayAdapter<String> adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_signin_history);
		// Read in loadLayout because findView needs it for the title; a missing extra leaves it
		// null, and that null reaches both setTitle and the request.
		tagName = getIntent().getStringExtra("tagName");
	}

	@Override
	protected void findView() {
		setTitle(tagName);
		setLeftImage(R.drawable.button_back);
		history_list = (ListView) findViewById(R.id.history_list);
		history_empty = (TextView) findViewById(R.id.history_empty);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		history_list.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		SignInService signInService = ServiceFactory.getSignInService(mContext);
		// SignInService turns a missing or failed server answer into a null list, which onSuccess
		// treats the same as an empty history.
		signInService.loadSignInHistory(tagName, DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, List<MPersonSign>>(BaseActivity.errorHandler) {
					@Override
					public void onSuccess(List<MPersonSign> result) {
						adapter.clear();
						if (result != null) {
							for (MPersonSign sign : result) {
								// The string resource receives retro time, ranking and streak days
								// as its first, second and third format arguments.
								adapter.add(getString(R.string.signin_history_line, sign.getRetroTime(), sign.getRanking(), sign.getContinueDay()));
							}
						}
						// The notice follows the adapter's count, so both a null and an empty list
						// show it.
						history_empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
						super.onSuccess(result);
					}
				});
	}

	@Override
	protected void onClickEvent(View view) {
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "SignInHistory";
	}
}
