/*
 * Shows the customer service chat list in the content container, under a title bar whose text
 * comes from the "title" extra, with a back button that closes the screen. When Configuration
 * reports ExpStateNo it adds SessionListFragment. Any other state builds a ListView of sample rows
 * here instead. That sample list starts empty and fills only when the community member lookup
 * answers.
 */
package com.cydetia.view.im.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MContactPerson;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.adapter.ConversationListExampleAdapter;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer service chat list (SessionListFragment) under a title. In the experience state
 * there are no chats: a sample list of community members (ConversationListExampleAdapter) stands
 * in its place.
 */
public class SessionListActivity extends BaseTopActivity {

	/** Rows of the sample list (the adapter has sample texts for five). */
	private static final int EXAMPLE_ROWS = 5;

	/**
	 * Any caller can pass its own title. A non-Activity context, such as the application, has no
	 * task to start into, so FLAG_ACTIVITY_NEW_TASK is added; Android refuses the start without
	 * it.
	 */
	public static void start(Context context, String title) {
		Intent intent = new Intent(context, SessionListActivity.class);
		intent.putExtra("title", title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		// A plain container (fl_content) for the list.
		setContentView(R.layout.activity_im_conversation);
		// A missing "title" extra gives null here, so the top bar gets no text from this call.
		topbarView.setTitle(getIntent().getStringExtra("title"));
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		// Only the top bar's left button is handled, and it just closes the screen.
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	protected void processLogic() {
		// Only ExpStateNo gets the real fragment; every other value returned, unknown ones
		// included, shows the samples.
		if (Configuration.ExpState.ExpStateNo == Configuration.getMISEXP(mContext)) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new SessionListFragment()).commit();
		} else {
			showExampleList();
		}
	}

	/** The sample chat list: the first community members, each with a sample message. */
	private void showExampleList() {
		// The adapter holds this same list object, so filling it in the callback and calling
		// notifyDataSetChanged shows the rows. It stays empty when the result is null or the
		// lookup fails.
		final List<MPersonBasic> persons = new ArrayList<MPersonBasic>();
		final ConversationListExampleAdapter adapter = new ConversationListExampleAdapter(mContext, persons);
		ListView listView = new ListView(mContext);
		listView.setAdapter(adapter);
		((ViewGroup) findViewById(R.id.fl_content)).addView(listView);
		// Members are looked up for the cached community id; failures go to the activity's
		// errorHandler and leave the sample list empty.
		ServiceFactory.getCommunityService(mContext).getUserFromLocalElseNet(DJCacheUtil.readCommunityID(), null,
				new DataCallbackHandler<Void, String, List<MContactPerson>>(errorHandler) {
					@Override
					public void onSuccess(List<MContactPerson> result) {
						if (result == null) {
							return;
						}
						// At most EXAMPLE_ROWS members are kept: 12 members give min(5, 12) = 5
						// rows, 3 members give all 3, and an empty result gives none.
						List<MContactPerson> shown = result.subList(0, Math.min(EXAMPLE_ROWS, result.size()));
						// Each MContactPerson becomes an MPersonBasic by a JSON round trip: the
						// sublist is serialised, then parsed back as a list of MPersonBasic. Only
						// the fields the two classes share by JSON name carry over.
						List<MPersonBasic> basics = JSONUtil.parseJSON(JSONUtil.toJSON(shown),
								new TypeToken<List<MPersonBasic>>() {}.getType());
						persons.addAll(basics);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public String getPageID() {
		return null;
	}
}
