/*
 * The person ID is read in loadLayout, so findView can load the avatar and processLogic can
 * request the profile. The avatar is added as a fixed header, and the adapter is bound to the
 * infos list, which the server callback replaces with the single complete result. The callback
 * also overwrites the title taken from the pName extra when the server returns a name.
 */
package com.cydetia.view.me.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.esn.model.personInfo.MPersonComplete;
import com.cydetia.view.contact.adapter.PersonInfoAdapter;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;

import java.util.ArrayList;

/**
 * A person's profile (extras personID and optional pName): the avatar, then the complete
 * information from the server as PersonInfoAdapter shows it.
 */
public class PersonActivity extends BaseTopActivity {

	private String personID;
	private ListView listView;
	private final ArrayList<MPersonComplete> infos = new ArrayList<MPersonComplete>();
	private PersonInfoAdapter adapter;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_contacts_list);
		// Read here, before findView and processLogic, because both use it.
		personID = getIntent().getStringExtra("personID");
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		String pName = getIntent().getStringExtra("pName");
		topbarView.setTitle(StringUtil.isEmpty(pName) ? "" : pName);
		listView = (ListView) findViewById(R.id.contacts_lv);
		ImageView head = new ImageView(mContext);
		// 96 dp converted to pixels. For example, density 2.0 gives 192 px, and the padding below
		// is 24 px at top and bottom.
		int size = (int) (96 * getResources().getDisplayMetrics().density);
		head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		head.setPadding(0, size / 8, 0, size / 8);
		head.setImageResource(R.drawable.user_head_def);
		if (StringUtil.isNotEmpty(personID)) {
			// The default head stays in place when personID is empty, and also until the download
			// replaces it.
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(personID, "2"), head);
		}
		// Added as a non-selectable header with no data, so it does not respond to taps.
		listView.addHeaderView(head, null, false);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void processLogic() {
		// The last argument is true only when the profile is the current person's own; a null
		// personID gives false.
		adapter = new PersonInfoAdapter(mContext, infos, personID != null && personID.equals(DJCacheUtil.readPersonID()));
		listView.setAdapter(adapter);
		ServiceFactory.getPersonService(mContext).find(personID, DJCacheUtil.readCommunityID(),
				new DefaultDataCallbackHandler<Void, Void, MPersonComplete>() {
					@Override
					public void onSuccess(MPersonComplete result) {
						// A null result, or a result without a person, leaves the list and title
						// as they were.
						if (result != null && result.getPerson() != null) {
							// Cleared first so the list holds exactly one entry after any reload.
							infos.clear();
							infos.add(result);
							if (result.getPerson().getPersonBasic() != null
									&& StringUtil.isNotEmpty(result.getPerson().getPersonBasic().getpName())) {
								// The server's name replaces the title from the pName extra, but
								// only when that name is not empty.
								topbarView.setTitle(result.getPerson().getPersonBasic().getpName());
							}
							adapter.notifyDataSetChanged();
						}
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
		return "Person";
	}
}
