/*
 * getView binds each MeItemViewBean either as a blank gap row or as a full row with icon, title,
 * count and a click handler. qiYuUnReadCount is set from outside and only read during binding, so
 * a caller has to refresh the list, for example with notifyDataSetChanged, before a new value
 * appears.
 */
package com.cydetia.view.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.app.model.PresetMenu;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.NormalUtils;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.provider.ProviderFactory;
import com.cydetia.view.me.model.MeItemViewBean;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.util.DJToastUtil;
import com.cydetia.view.other.widget.IconView;
import com.seeyon.esn.entity.mainpage.ApplyElement;

import java.util.ArrayList;

/**
 * The menu rows of the "me" page. An element without a code is a gap between groups; the others
 * show icon, title and their count (feeds, send queue, or unread customer-service messages), and a
 * tap opens the element's preset menu.
 */
public class MeNewAdapter extends MBaseAdapter {

	/**
	 * The list is held by reference, so changes made by the owner appear after the next refresh.
	 */
	private final ArrayList<MeItemViewBean> items;
	/**
	 * Stays 0 until setQiYuUnReadCount is called, so the customer-service row starts with a blank
	 * count.
	 */
	private int qiYuUnReadCount;

	public MeNewAdapter(Context context, ArrayList<MeItemViewBean> items) {
		super(context);
		this.items = items;
	}

	public void setQiYuUnReadCount(int count) {
		this.qiYuUnReadCount = count;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_me_item, null);
		}
		MeItemViewBean bean = items.get(position);
		final ApplyElement element = bean.getApplyElement();
		// A null element counts as a gap too, which keeps the element accesses below from meeting
		// null.
		boolean space = element == null || StringUtil.isEmpty(element.getUniqueCode());
		convertView.findViewById(R.id.me_item_space).setVisibility(space ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.me_item_ll).setVisibility(space ? View.GONE : View.VISIBLE);
		if (space) {
			// Clears any handler a recycled row carried from a real menu entry, so a tap on a gap
			// does nothing.
			convertView.setOnClickListener(null);
			return convertView;
		}
		IconView icon = (IconView) convertView.findViewById(R.id.me_item_icon);
		// getTopicIcon returns an Integer, which is unboxed here.
		if (element.getIco() != null) {
			icon.setText(NormalUtils.getTopicIcon(mContext, element.getIco()).intValue());
		} else {
			icon.setText(R.string.common_iconLeft26_classSituation);
		}
		icon.setTextColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
		((TextView) convertView.findViewById(R.id.me_item_title)).setText(element.getShow_title());
		// feedNum wins whenever it is non-null, even when it is 0. For example, feedNum 0 and
		// sendNum 3 give count 0, so the row shows nothing.
		Integer count = bean.getFeedNum() != null ? bean.getFeedNum() : bean.getSendNum();
		// Overrides the bean's counts for the customer-service entry only.
		if ("customer.menu.service".equals(element.getUniqueCode())) {
			count = qiYuUnReadCount;
		}
		((TextView) convertView.findViewById(R.id.me_item_count)).setText(count != null && count > 0 ? String.valueOf(count) : "");
		// When the element has no companyMenuID, a tap does nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As on the toolbar: the element's preset menu, or a notice when it is not there.
				if (StringUtil.isNotEmpty(element.getCompanyMenuID())) {
					// The menu is looked up in the current community's stored menus by the
					// element's menu ID.
					PresetMenu presetMenu = ProviderFactory.getTopicReceiveProviderDB(mContext)
							.loadPresetMenuByID(DJCacheUtil.readCommunityID(), element.getCompanyMenuID());
					if (presetMenu != null) {
						NormalUtils.doEnterActivity(mContext, presetMenu);
					} else {
						DJToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.no_customer_exist));
					}
				}
			}
		});
		return convertView;
	}
}
