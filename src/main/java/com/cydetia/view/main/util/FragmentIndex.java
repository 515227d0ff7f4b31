package com.cydetia.view.main.util;

import com.cydetia.view.app.ui.AppPrevFragment;
import com.cydetia.view.app.ui.ThemeFragment;
import com.cydetia.view.contact.ui.ContactFragment;
import com.cydetia.view.feed.ui.DynamicFragment;
import com.cydetia.view.im.ui.SessionListFragment;
import com.cydetia.view.main.base.BaseFragment;
import com.cydetia.view.main.ui.NotSupportFragment;
import com.cydetia.view.me.ui.PersonFragment;

/**
 * Builds the page of a preset menu code: the bottom tabs of the main screen and the menus that
 * CommonActivity hosts. Codes the app knows but has no page for get NotSupportFragment; an
 * unknown code gives null, which the host reports as a type error.
 */
public class FragmentIndex {

	/**
	 * Codes match ignoring case, and each call makes a new page. A null code gives null, like an
	 * unknown one; MainActivity shows NotSupportFragment in that case.
	 */
	public static BaseFragment getFragment(String code) {
		if (code == null) {
			return null;
		}
		// 门户首页 (only on the main screen: it draws the main screen's background)
		if ("header.bottomMenu.home".equalsIgnoreCase(code)) {
			return new AppPrevFragment();
		}
		// 动态
		if ("header.bottomMenu.feed".equalsIgnoreCase(code)) {
			return new DynamicFragment();
		}
		// 通讯录
		if ("header.bottomMenu.contact".equalsIgnoreCase(code) || "contact".equalsIgnoreCase(code)
				|| "sm.menu.addressbook".equalsIgnoreCase(code) || "sm.menu.contacts".equalsIgnoreCase(code)) {
			return new ContactFragment();
		}
		// 我
		if ("header.bottomMenu.me".equalsIgnoreCase(code)) {
			return new PersonFragment();
		}
		// 客服会话
		if ("customer.menu.service".equalsIgnoreCase(code)) {
			return new SessionListFragment();
		}
		// 图文列表、分享、热门动态、自定义主页
		if ("sm.menu.richtext".equalsIgnoreCase(code) || "shareInfo".equalsIgnoreCase(code)
				|| "header.bottomMenu.hotFeed".equalsIgnoreCase(code) || "sm.menu.customMainPage".equalsIgnoreCase(code)) {
			return new ThemeFragment();
		}
		// 已知但本客户端不支持的菜单
		if ("sm.menu.group".equalsIgnoreCase(code) || "sm.menu.allGroup".equalsIgnoreCase(code)
				|| "sm.menu.signon.checkout".equalsIgnoreCase(code) || "header.bottomMenu.atMe".equalsIgnoreCase(code)) {
			return new NotSupportFragment();
		}
		// Unknown code: the caller decides what to show.
		return null;
	}
}
