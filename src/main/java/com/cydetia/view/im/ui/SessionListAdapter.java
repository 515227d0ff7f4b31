/*
 * Fills each row of the chat list from one Session. On every getView it searches the shop list of
 * the shared SyQiYuManager instance for a shop matching the session's contact id, and takes the
 * row's name and logo from that shop. Without a match the row falls back to the contact id and no
 * image. The list is held by reference, so its owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.cydetia.view.im.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.im.util.SyQiYuManager;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.pay.model.MProduct4Qy;
import com.qiyukf.unicorn.api.pop.Session;

import io.rong.imkit.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the customer service chat list: the shop's logo and name (from the shops kept by
 * SyQiYuManager; session "-1" is the shop without id), the last message, its time and the unread
 * count.
 */
public class SessionListAdapter extends BaseAdapter {

	private final List<Session> list;
	private final Context mContext;
	/**
	 * One formatter serves every row; SimpleDateFormat is not thread-safe, but getView runs only
	 * on the main thread. For example, a session time of 3 March 14:05 shows as "03-03 14:05".
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	public SessionListAdapter(List<Session> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so the ListView never asks getView or getItem for a
		// position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows share one layout and recycled views are reused, so every field below is set on
			// each call to overwrite the old row's content.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_conversation_list, parent, false);
		}
		Session session = list.get(position);
		MProduct4Qy shop = findShop(session.getContactId());
		// The shop name is used only when a shop matched and its name is not empty; otherwise the
		// raw contact id is shown.
		String name = shop != null && StringUtil.isNotEmpty(shop.getShopName()) ? shop.getShopName() : session.getContactId();
		String content = StringUtil.isNotEmpty(session.getContent()) ? session.getContent() : "";
		if (session.getUnreadCount() > 0) {
			// The unread count is put in front of the message: 3 unread with content "Hi" shows
			// "(3) Hi", and 0 unread leaves "Hi" as it is.
			content = "(" + session.getUnreadCount() + ") " + content;
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(content);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(timeFormat.format(new Date(session.getTime())));
		String logo = shop != null ? shop.getQuKftx() : null;
		// A relative logo path gets the web host in front, so "/img/a.png" becomes host +
		// "/img/a.png". Anything starting with "http", https included, is used as it stands.
		if (StringUtil.isNotEmpty(logo) && !logo.startsWith("http")) {
			logo = Configuration.getWebHost(mContext) + logo;
		}
		((AsyncImageView) convertView.findViewById(R.id.aiv_logo)).setResource(
				StringUtil.isNotEmpty(logo) ? Uri.parse(logo) : null);
		return convertView;
	}

	/** The kept shop of the session: same merchant id, or for "-1" the shop without id. */
	private MProduct4Qy findShop(String contactId) {
		// Without the manager instance no shop is found, and every row shows its contact id and no
		// logo.
		if (SyQiYuManager.mSyQiYuManager == null) {
			return null;
		}
		// The first match wins. A shop with an empty merchant id matches only the session id "-1",
		// so of several such shops only the first is ever used.
		for (MProduct4Qy shop : SyQiYuManager.mSyQiYuManager.getMProduct4QyList()) {
			if (StringUtil.isNotEmpty(shop.getQyMerchantId()) ? shop.getQyMerchantId().equals(contactId)
					: "-1".equals(contactId)) {
				return shop;
			}
		}
		return null;
	}
}
