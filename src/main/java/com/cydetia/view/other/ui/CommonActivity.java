/*
 * Hosts one BaseFragment, chosen by the "code" intent extra through FragmentIndex, and passes it
 * the "presetMenu" and "from" extras as arguments, with this activity as its attach delegate. The
 * BaseTopActivity hooks run in turn: loadLayout reads the code, findView and setListener wire the
 * back button, and processLogic commits the fragment or falls back to a prompt title.
 * switchFragment later moves between fragments tagged by menu ID, hiding the current one and
 * reusing or creating the target. cFragment tracks the fragment last shown, so activity results
 * and key presses reach it. For one preset menu with a set company key and a logged-in user,
 * finish brings the other activities forward instead of closing, and onResume refreshes the theme.
 */
package com.cydetia.view.other.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.app.ui.ThemeFragment;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.ui.AttachDelegate;
import com.cydetia.view.main.util.FragmentIndex;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.context.GlobalApplication;

import java.util.LinkedList;

public class CommonActivity extends BaseTopActivity implements AttachDelegate {
	private FrameLayout cRootView;
	private String fragmentCode;
	private BaseFragment cFragment;
	public boolean isInstance = false;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_common);
		// May be null when the extra is missing; processLogic then skips the fragment and shows
		// only the prompt title.
		fragmentCode = getIntent().getStringExtra("code");
		setSwipeBackEnable(false);
	}
	
	@Override
	protected void findView() {
		cRootView = (FrameLayout) findViewById(R.id.cRootView);
		
		topbarView.setLeftImage(R.drawable.button_back);
	}

	@Override
	protected void setListener() {
		// A back tap goes through onClickEvent to finish, which may reorder activities rather than
		// close this one.
		topbarView.setLeftClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		// If the code is null, or FragmentIndex has no fragment for it (a toast is shown), control
		// falls through to the generic prompt title below.
		if (fragmentCode != null) {
			cFragment = FragmentIndex.getFragment(fragmentCode);
			if (cFragment != null) {
				Intent intent = getIntent();

				// 1、 取出传入参数，并设置topbar标题
				PresetMenu p = (PresetMenu) intent.getSerializableExtra("presetMenu");
				if (p != null && p.getmName() != null) {
					setTitle(p.getmName());
				}
				
				Bundle arg = new Bundle();
				// p may be null here, so the fragment must cope with a null presetMenu argument.
				arg.putSerializable("presetMenu", p);
				arg.putString("from", intent.getStringExtra("from"));
				cFragment.setArguments(arg);
				
				// 2、 将代理指定到该Activity
				cFragment.setAttachDelegate(this);
				// 3、 提交新的fragment
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// With a menu, the fragment is tagged with the menu ID so onResume and
				// switchFragment can find it with findFragmentByTag; without one it replaces what
				// is in contentFL and has no tag.
				if (p != null) {
					transaction.add(R.id.contentFL, cFragment, p.getmID());
				} else {
					transaction.replace(R.id.contentFL, cFragment);
				}
				transaction.commit();
				// Returning here skips the fallback title setup used when no fragment could be
				// shown.
				return;
			} else {
				// 类型指定出错,进行提示
				ToastUtil.showMessage(mContext, getResources().getString(R.string.tips_type_error));
			}
		}
	    setLeftImage(R.drawable.button_back);
		setTitle(mContext.getResources().getString(R.string.alert_title_propmpt));
		setLeftClickListener(this);
	}

	@Override
	public String getPageID() {
		return "commonactivity" ;
	}
	
	@Override
	public void setAttachRightVisiable(int visiablity) {
	}
	
	@Override
	public void setAttachRightEnable(boolean isEnable) {
	}

	/**
	 * Needs findView to have run first, since cRootView is assigned there.
	 */
	public void setupBg() {
		NormalUtils.setPortalBg(cRootView);
	}
	
	public void setupNormalBg() {
		cRootView.setBackgroundColor(mContext.getResources().getColor(R.color.tab_bg));
	}
	
	/**
	 * 继发给Fragment，统一处理Fragment中startActivityForResult请求
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,	data);
		if(cFragment !=null){
			// Only the tracked fragment gets results; fragments hidden by switchFragment do not.
			cFragment.onActivityResult(requestCode, resultCode,	data);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment gets the key first; returning true consumes it, otherwise default handling
		// such as back applies.
		if (cFragment != null && cFragment.onKeyDown(keyCode, event) ) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * For the special theme menu, brings the other activities to the front instead of finishing.
	 */
	@Override
	public void finish() {
		PresetMenu p = (PresetMenu) getIntent().getSerializableExtra("presetMenu");
		// Same test as onResume: a non-empty login token, the company_key resource equal to a
		// fixed value, the menu ID equal to a fixed value, and fragmentCode matching one of three
		// codes ignoring case.
		if (StringUtil.isNotEmpty(DJCacheUtil.readToken())
				&& mContext.getResources().getString(R.string.company_key).equals("6816471952741844684")
				&& p != null
				&& "3509964571156562666".equals(p.getmID())
				&& ("shareInfo".equalsIgnoreCase(fragmentCode)|| "sm.menu.richtext".equalsIgnoreCase(fragmentCode)||"header.bottomMenu.hotFeed".equalsIgnoreCase(fragmentCode))) {

			// Moves this activity to the head of the application's list, then starts every other
			// non-CommonActivity with REORDER_TO_FRONT in list order. For a list [Main, this,
			// Detail], Main is started and then Detail, so Detail ends up in front while this
			// activity stays alive.
			LinkedList<Activity> activityList = ((GlobalApplication) getApplication()).getActivityList();
			activityList.remove(this);
			activityList.addFirst(this);

			for (int i = 0; i < activityList.size(); i++) {
				if (!(activityList.get(i) instanceof CommonActivity)) {
					Intent intent = activityList.get(i).getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		} else {
			super.finish();
		}
	}
	
	public void myFinish() {
		// Clearing the code makes the fragment-code test in finish fail, so super.finish really
		// closes the activity.
		fragmentCode = "";
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtil.isNotEmpty(DJCacheUtil.readToken())
				&& mContext.getResources().getString(R.string.company_key).equals("6816471952741844684")) {
			PresetMenu p = (PresetMenu) getIntent().getSerializableExtra("presetMenu");
			if (p != null && "3509964571156562666".equals(p.getmID())
					&& ("shareInfo".equalsIgnoreCase(fragmentCode)|| "sm.menu.richtext".equalsIgnoreCase(fragmentCode)||"header.bottomMenu.hotFeed".equalsIgnoreCase(fragmentCode))) {

				// refreshTheme is inherited; isInstance marks that the special theme menu is
				// showing.
				isInstance = true;
				refreshTheme();

				// Points cFragment back at the fragment tagged with the menu ID; a ThemeFragment
				// restarts its message task on each resume.
				BaseFragment theme = (BaseFragment) this.getSupportFragmentManager().findFragmentByTag(p.getmID());
				if (theme != null) {
					cFragment = theme;
				}
				if (theme instanceof ThemeFragment) {
					((ThemeFragment) theme).startMessageTask();
				}
			}
		}
	}
	
	public void switchFragment(PresetMenu p, String from) {

		// Returns early for a null menu or an empty from.
		if (p == null || !StringUtil.isNotEmpty(from)) {
			return;
		}

		PresetMenu currCommon = (PresetMenu) getIntent().getSerializableExtra("presetMenu");

		// No-op if the activity was not opened with a menu or is already on the requested one.
		if (currCommon == null || currCommon.getmID().equals(p.getmID())) {
			return;
		}
		// Rewriting the intent lets later reads in finish, onResume and the next switchFragment
		// see the new menu, code and from.
		getIntent().putExtra("presetMenu", p);
		getIntent().putExtra("code", p.getCode());
		getIntent().putExtra("from", from);

		fragmentCode = p.getCode();
		
		if (p.getmName() != null) {
			setTitle(p.getmName());
		}

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(p.getmID());

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// Hiding rather than removing keeps the old fragment and its state, so a later switch back
		// can just show it.
		if (cFragment != null) {
			transaction.hide(cFragment);
		}

		if (fragment == null) {
			// 不存在，创建
			BaseFragment cFragment = FragmentIndex.getFragment(fragmentCode);

			if (cFragment != null) {
				// 1、 设置传入参数
				Bundle arg = new Bundle();
				arg.putSerializable("presetMenu", p);
				arg.putString("from", from);
				cFragment.setArguments(arg);
				// 2、 将代理指定到该Activity
				cFragment.setAttachDelegate(this);
				// 3、 提交新的fragment
				transaction.add(R.id.contentFL, cFragment, p.getmID());
				// commitAllowingStateLoss lets the switch run even after state was saved, at the
				// cost of the change possibly being lost on restore.
				transaction.commitAllowingStateLoss();
				this.cFragment = cFragment;
			} else {
				// 类型指定出错,进行提示
				ToastUtil.showMessage(mContext, getResources().getString(R.string.tips_type_error));
			}
		} else {
			transaction.show(fragment);
			transaction.commitAllowingStateLoss();
			// The cast assumes every fragment tagged with a menu ID is a BaseFragment.
			cFragment = (BaseFragment) fragment;
		}
	}
}
