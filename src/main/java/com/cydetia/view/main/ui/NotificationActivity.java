/*
 * Lists the stored notifications of the signed-in person in the current community, split into two
 * tabs by notificationType. showTab records the chosen type and marks its tab, then reload
 * rebuilds beans from NotificationDao, keeping only beans of shownType, and notifies the adapter.
 * The "notification" broadcast triggers reload again, so the receiver registered in setListener is
 * unregistered in onDestroy. After the first load, processLogic asks push to fetch new messages.
 */
package com.cydetia.view.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.NotificationRecentAdapter;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.model.NotificationBean;
import com.cydetia.view.main.view.NotificationTabView;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.push.MPushMessageUtil;
import com.cydetia.view.other.db.NotificationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The person's notifications in the current community, in two tabs: notifications and requests.
 * A tap on a row opens it and removes it (NotificationRecentAdapter); the list follows the
 * "notification" broadcast.
 */
public class NotificationActivity extends BaseTopActivity {

	private NotificationTabView tabRecent;
	private NotificationTabView tabRequest;
	private ListView listView;
	private final List<NotificationBean> beans = new ArrayList<NotificationBean>();
	private NotificationRecentAdapter adapter;
	/** The kind of NotificationBean the shown tab lists: 0 notifications, 1 requests. */
	private int shownType = 0;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads for whichever tab is shown now, so a new notice of the other type leaves the
			// screen unchanged.
			reload();
		}
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_notification);
	}

	@Override
	protected void findView() {
		setTitle(R.string.title_notification);
		setLeftImage(R.drawable.button_back);
		tabRecent = (NotificationTabView) findViewById(R.id.notification_tab_recent);
		tabRequest = (NotificationTabView) findViewById(R.id.notification_tab_request);
		listView = (ListView) findViewById(R.id.notification_list);
		listView.setEmptyView(findViewById(R.id.notification_empty));
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
		tabRecent.setOnClickListener(this);
		tabRequest.setOnClickListener(this);
		registerReceiver(receiver, new IntentFilter("notification"));
	}

	@Override
	protected void processLogic() {
		// The adapter has to exist before showTab runs, since reload calls notifyDataSetChanged on
		// it.
		adapter = new NotificationRecentAdapter(mContext, beans);
		listView.setAdapter(adapter);
		showTab(0);
		MPushMessageUtil.fetch(mContext);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;
		case R.id.notification_tab_recent:
			showTab(0);
			break;
		case R.id.notification_tab_request:
			showTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Only 0 and 1 select a tab; any other type selects neither and lists only beans of that type.
	 */
	private void showTab(int type) {
		shownType = type;
		tabRecent.setSelected(type == 0);
		tabRequest.setSelected(type == 1);
		reload();
	}

	private void reload() {
		beans.clear();
		// The person and community are read from the cache on each call, not kept, so a reload
		// follows whatever the cache holds now.
		List<NotificationBean> all = new NotificationDao(mContext).findNotificationByUid(DJCacheUtil.readPersonID(),
				DJCacheUtil.readCommunityID());
		// A null result leaves beans empty, so the list's empty view shows.
		if (all != null) {
			for (NotificationBean bean : all) {
				if (bean.notificationType == shownType) {
					beans.add(bean);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public String getPageID() {
		return "Notification";
	}
}
