package com.cydetia.view.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.PhoneUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.topic.MPresetMenuMini;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.contact.ui.CommunityCategoryActivity;
import com.cydetia.view.contact.ui.MCommunityActivity;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.provider.MainHttpProvider;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.main.util.ConfigManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.main.util.FragmentIndex;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.push.MPushMessageUtil;
import com.cydetia.view.other.component.qrcode.listener.IProcessScanListener;
import com.cydetia.view.other.component.qrcode.ui.QrcodeScanActivity;
import com.cydetia.view.other.db.NotificationDao;
import com.cydetia.view.other.util.ObjUtil;
import com.cydetia.view.other.widget.IconView;
import com.cydetia.view.setting.ui.SettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: one tab a bottom preset menu of the community (kept by ConfigManager from the
 * server's community config, fetched again at each start), each tab the page FragmentIndex builds
 * for the menu's code, shown or hidden in one container. The top bar opens the notifications
 * (left, with a dot while some are unread) and the menu (right; also the Menu key): switch
 * community, scan a QR code, settings. A cached level-up notice opens PersonUpgradeActivity.
 */
public class MainActivity extends BaseTopActivity {

	private static final int REQUEST_MENU = 1001;
	/** Result of the community list or the scan screen when the person moved to another community. */
	private static final int REQUEST_COMMUNITY = 1002;

	private RelativeLayout mainRoot;
	private LinearLayout tabsLL;
	private View loadingView;
	private View notificationDot;

	private String mCommunityID;
	private final List<PresetMenu> tabMenus = new ArrayList<PresetMenu>();
	private final List<View> tabViews = new ArrayList<View>();
	/** The page of each tab, null until the tab is first shown. */
	private final List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private BaseFragment placeholder;
	/**
	 * -1 while no tab is shown. It is the key of pageRightTexts and pageRightListeners, so it must
	 * point at the page that sets them.
	 */
	private int current = -1;
	/** What the page of each tab put on the right of the top bar: its text and its listener. */
	private final SparseArray<String> pageRightTexts = new SparseArray<String>();
	private final SparseArray<View.OnClickListener> pageRightListeners = new SparseArray<View.OnClickListener>();
	/**
	 * True only between onResume and onPause. Cleared early once the level-up overlay opens, so a
	 * broadcast cannot open a second one.
	 */
	private boolean resumed;

	/**
	 * Listens for the "notification" broadcast: registered in setListener, unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshNotificationDot();
			if (resumed) {
				showPersonUpgrade();
			}
		}
	};

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_main);
		setSwipeBackEnable(false);
	}

	@Override
	protected void findView() {
		mainRoot = (RelativeLayout) findViewById(R.id.main_root);
		tabsLL = (LinearLayout) findViewById(R.id.main_tabs);
		loadingView = findViewById(R.id.main_loading);

		topbarView.setLeftIC(R.string.icon_main_notification);
		topbarView.setRightIC(R.string.icon_main_menu);
		notificationDot = new View(mContext);
		notificationDot.setBackgroundColor(getResources().getColor(R.color.color_ff4c50));
		int size = PhoneUtil.dip2px(mContext, 8);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		// over the top right corner of the glyph
		params.leftMargin = PhoneUtil.dip2px(mContext, 20);
		// The 8 dp dot sits 8 dp from the top and 20 dp from the left of the left action.
		params.topMargin = size;
		notificationDot.setLayoutParams(params);
		notificationDot.setVisibility(View.GONE);
		topbarView.setLeftView(notificationDot);
	}

	@Override
	protected void setListener() {
		setLeftClickListener(this);
		setRightClickListener(this);
		registerReceiver(receiver, new IntentFilter("notification"));
	}

	@Override
	protected void processLogic() {
		mCommunityID = DJCacheUtil.readCommunityID();
		if (Configuration.isSupport(mContext, R.string.PortalTransitionAnimation)) {
			loadingView.setVisibility(View.VISIBLE);
		}
		// The tabs kept for this community show at once. loadConfig replaces them only if the
		// server's differ.
		buildTabs(ConfigManager.readBottoms(mContext));
		loadConfig();
	}

	/** Fetches the community config (the service keeps it) and shows its tabs when they changed. */
	private void loadConfig() {
		ServiceFactory.getMainService(mContext).loadConfig(mCommunityID,
				new DefaultDataCallbackHandler<Void, Void, MainHttpProvider.CommunityConfig>(errorHandler) {
					@Override
					public void onSuccess(MainHttpProvider.CommunityConfig config) {
						if (config == null) {
							return;
						}
						// Kept in step with the cache, because onActivityResult compares it with
						// the cache to decide whether the community changed.
						mCommunityID = DJCacheUtil.readCommunityID();
						mApplication.addPresetMenuList(ObjUtil.convertPresetMenuMiniToLocal(config.all()));
						// Rebuilding drops every page, so a reload with the same menus keeps the
						// pages and their state.
						if (!sameTabs(config.bottoms)) {
							buildTabs(config.bottoms);
						}
						// a level-up notice fetched before the community was known is cached under it
						if (resumed) {
							showPersonUpgrade();
						}
						super.onSuccess(config);
					}
				});
	}

	/**
	 * Same ids and codes in the same order. The same menus reordered count as different, and null
	 * never matches.
	 */
	private boolean sameTabs(List<MPresetMenuMini> bottoms) {
		if (bottoms == null || bottoms.size() != tabMenus.size()) {
			return false;
		}
		for (int i = 0; i < bottoms.size(); i++) {
			if (!(bottoms.get(i).getmID() + "_" + bottoms.get(i).getCode()).equals(tabMenus.get(i).getmID() + "_" + tabMenus.get(i).getCode())) {
				return false;
			}
		}
		return true;
	}

	/** Replaces the tabs by those of the menus; without menus a loading page stands in. */
	private void buildTabs(List<MPresetMenuMini> bottoms) {
		// The callback can come after the state is saved, where a plain commit throws. Hence
		// commitAllowingStateLoss here and in showTab.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (BaseFragment fragment : fragments) {
			if (fragment != null) {
				ft.remove(fragment);
			}
		}
		if (placeholder != null) {
			ft.remove(placeholder);
			placeholder = null;
		}
		fragments.clear();
		tabMenus.clear();
		tabViews.clear();
		tabsLL.removeAllViews();
		pageRightTexts.clear();
		pageRightListeners.clear();
		// Reset so showTab(0) below does not return early as "already shown".
		current = -1;

		if (bottoms == null || bottoms.isEmpty()) {
			placeholder = new LoadingFragment();
			ft.add(R.id.main_content, placeholder);
			ft.commitAllowingStateLoss();
			return;
		}
		ft.commitAllowingStateLoss();

		tabMenus.addAll(ObjUtil.convertPresetMenuMiniToLocal(bottoms));
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < tabMenus.size(); i++) {
			View tab = inflater.inflate(R.layout.view_main_tab, tabsLL, false);
			((IconView) tab.findViewById(R.id.tab_icon)).setText(NormalUtils.getTopicIcon(mContext, tabMenus.get(i).getIcon()));
			((TextView) tab.findViewById(R.id.tab_text)).setText(tabMenus.get(i).getmName());
			// The tab's index, read back by the default branch of onClickEvent.
			tab.setTag(i);
			tab.setOnClickListener(this);
			tabsLL.addView(tab);
			tabViews.add(tab);
			// A null slot: the page is made on the tab's first showing.
			fragments.add(null);
		}
		showTab(0);
	}

	/** Shows the page of tab i, made on its first showing, and hides the one shown before. */
	private void showTab(int i) {
		// A tap on the shown tab does nothing.
		if (i == current) {
			return;
		}
		PresetMenu menu = tabMenus.get(i);
		BaseFragment previous = current >= 0 ? fragments.get(current) : null;
		BaseFragment fragment = fragments.get(i);
		boolean isNew = fragment == null;
		// Set before the page is made. Whatever it puts on the right of the top bar while being
		// created is then kept under this tab.
		current = i;

		// the top bar is the host's: the page, made or shown again below, sets what it shows there
		topbarView.setVisibility(View.VISIBLE);
		setTitle(menu.getmName());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (previous != null) {
			ft.hide(previous);
		}
		if (isNew) {
			fragment = FragmentIndex.getFragment(menu.getCode());
			if (fragment == null) {
				fragment = new NotSupportFragment();
			}
			Bundle arg = new Bundle();
			arg.putSerializable("presetMenu", menu);
			arg.putString("from", "main");
			fragment.setArguments(arg);
			fragments.set(i, fragment);
			ft.add(R.id.main_content, fragment, menu.getmID());
		} else {
			ft.show(fragment);
		}
		ft.commitAllowingStateLoss();
		// Runs the add now, so a new page has set its right action before showRightAction reads it
		// below.
		getSupportFragmentManager().executePendingTransactions();

		if (previous != null) {
			previous.onStopFragment();
		}
		for (int t = 0; t < tabViews.size(); t++) {
			int color = getResources().getColor(t == i ? R.color.topbar_blue : R.color.color_999999);
			((TextView) tabViews.get(t).findViewById(R.id.tab_icon)).setTextColor(color);
			((TextView) tabViews.get(t).findViewById(R.id.tab_text)).setTextColor(color);
		}
		// A page just added gets no onStartFragment; only one shown again does.
		if (!isNew) {
			fragment.onStartFragment();
		}
		topbarView.setLeftIC(R.string.icon_main_notification);
		showRightAction();
	}

	/** The right of the top bar: the action the shown page put there, else the menu. */
	private void showRightAction() {
		String text = pageRightTexts.get(current);
		if (text == null) {
			topbarView.setRightTVVisibility(View.GONE);
			topbarView.setRightIC(R.string.icon_main_menu);
			// Calls super so the menu listener is never stored as a page's action.
			super.setRightClickListener(this);
		} else {
			topbarView.setRightICVisibility(View.GONE);
			super.setRightTV(text);
			super.setRightClickListener(pageRightListeners.get(current));
		}
	}

	/** A page's right action, kept for its tab. */
	@Override
	public void setRightTV(String content) {
		// Kept under the shown tab, so it comes back when the person returns to that tab.
		pageRightTexts.put(current, content);
		topbarView.setRightICVisibility(View.GONE);
		super.setRightTV(content);
	}

	@Override
	public void setRightClickListener(View.OnClickListener listener) {
		// This activity is the menu's listener, so it is not stored; showRightAction restores it
		// when a tab has no text.
		if (listener != this) {
			pageRightListeners.put(current, listener);
		}
		super.setRightClickListener(listener);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			startActivity(new Intent(mContext, NotificationActivity.class));
			break;
		case R.id.topbar_right:
			openMenu();
			break;
		default:
			if (view.getTag() instanceof Integer) {
				showTab((Integer) view.getTag());
			}
			break;
		}
	}

	private void openMenu() {
		startActivityForResult(new Intent(mContext, MenuActivity.class), REQUEST_MENU);
		overridePendingTransition(R.anim.hold_with_duration, R.anim.hold_with_duration);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MENU) {
			switch (resultCode) {
			case MenuActivity.OPTION_1:
				switchCommunity();
				break;
			case MenuActivity.OPTION_2:
				scan();
				break;
			case MenuActivity.OPTION_3:
				startActivity(new Intent(mContext, SettingActivity.class));
				break;
			default:
				break;
			}
		} else if (requestCode == REQUEST_COMMUNITY && resultCode == MCommunityActivity.RESULT_COMMUNITY_CHANGED
				&& !String.valueOf(mCommunityID).equals(DJCacheUtil.readCommunityID())) {
			// Only a real change restarts the main screen. String.valueOf turns a null ID into
			// "null", so it never equals a cached ID.
			mApplication.exitToMainActivity(mContext);
		}
	}

	/** 切换社区: the person's communities, or the community directory for one who has none or is not signed in. */
	private void switchCommunity() {
		// An experience session cannot switch communities; it only gets a prompt.
		if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
			ToastUtil.showMessage(mContext, getString(R.string.prompt_nologin));
		} else if (StringUtil.isEmpty(DJCacheUtil.readToken())) {
			Intent intent = new Intent(mContext, CommunityCategoryActivity.class);
			// The noLogin extra tells the directory which case opened it: 2 without a token, 3
			// with one but without communities.
			intent.putExtra("noLogin", 2);
			startActivity(intent);
		} else if (DJCacheUtil.readBoolean(mContext, "hasCommunity", false)) {
			startActivityForResult(new Intent(mContext, MCommunityActivity.class), REQUEST_COMMUNITY);
			overridePendingTransition(R.anim.push_up_in, R.anim.hold);
		} else {
			Intent intent = new Intent(mContext, CommunityCategoryActivity.class);
			intent.putExtra("noLogin", 3);
			startActivity(intent);
		}
	}

	private void scan() {
		if (Configuration.ExpState.ExpStateNo != Configuration.getMISEXP(mContext)) {
			ToastUtil.showMessage(mContext, getString(R.string.prompt_nologin));
			return;
		}
		// Every page made so far that handles a scan is passed on. If there are several, the last
		// in tab order is the one kept.
		for (BaseFragment fragment : fragments) {
			if (fragment instanceof IProcessScanListener) {
				// the portal page acts on what is scanned, as after its own scan button
				mApplication.setScanListener((IProcessScanListener) fragment);
			}
		}
		// Shares REQUEST_COMMUNITY because a scan can move the person to another community.
		startActivityForResult(new Intent(mContext, QrcodeScanActivity.class), REQUEST_COMMUNITY);
		overridePendingTransition(R.anim.push_up_in, R.anim.hold);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		MPushMessageUtil.startPush(mContext);
		refreshNotificationDot();
		showPersonUpgrade();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	/** Shows the level-up overlay when a level-up notice for this person and community is cached. */
	private void showPersonUpgrade() {
		// The notice is kept per person and community, so switching community never shows another
		// community's notice.
		String key = StringUtil.makeupStringWithUnderline(DJCacheUtil.readPersonID(), DJCacheUtil.readCommunityID(), "PersonUpgrade");
		if (StringUtil.isNotEmpty(DJCacheUtil.read(key))) {
			startActivity(new Intent(mContext, PersonUpgradeActivity.class));
			overridePendingTransition(0, 0);
			// the overlay covers this screen: no broadcast opens a second one before it reads the notice
			resumed = false;
		}
	}

	private void refreshNotificationDot() {
		Map<String, Integer> unread = new NotificationDao(mContext).findAllNotificationUnreadByUid(DJCacheUtil.readPersonID());
		// Unread counts come keyed by community ID. A missing or zero count hides the dot.
		Integer count = unread == null ? null : unread.get(DJCacheUtil.readCommunityID());
		notificationDot.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Draws the portal's background (the theme's image or colour) behind the pages. */
	public void setupBg() {
		NormalUtils.setPortalBg(mainRoot);
	}

	/** Takes away the cover shown while the portal home loads (PortalTransitionAnimation). */
	public void hideLoadingAnimation() {
		loadingView.setVisibility(View.GONE);
	}

	/** Shows count (null or empty: nothing) on the tab of the menu. */
	public void setCustomMainPageCount(String menuID, String count) {
		for (int i = 0; i < tabMenus.size(); i++) {
			// Tabs without an ID never match. Several tabs with the same ID all show the count.
			if (tabMenus.get(i).getmID() != null && tabMenus.get(i).getmID().equals(menuID)) {
				TextView countTV = (TextView) tabViews.get(i).findViewById(R.id.tab_count);
				countTV.setText(count);
				countTV.setVisibility(StringUtil.isEmpty(count) ? View.GONE : View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The shown page gets the key first. With only the loading page, current is -1 and it is
		// skipped.
		if (current >= 0 && fragments.get(current).onKeyDown(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public String getPageID() {
		return null;
	}
}
