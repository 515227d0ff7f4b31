/*
 * Fills adapter_praise_person rows with each person's avatar and name, taken from a list held by
 * reference. Every row first gets the default head, and the avatar is requested only for persons
 * that have an ID.
 */
package com.cydetia.view.feed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.other.component.net.UrlUtil;

import java.util.List;

/** Persons who acted on a feed (read or praised it): avatar and name. */
public class PraisePersonListAdapter extends MBaseAdapter {

	private final List<MActionPerson> personList;

	public PraisePersonListAdapter(Context context, List<MActionPerson> personList) {
		super(context);
		this.personList = personList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view has no position to pass to getItem or
		// getView.
		return personList == null ? 0 : personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_praise_person, null);
		}
		MActionPerson person = personList.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.praise_user_head);
		// The default head is set first, so a recycled row drops the previous person's picture. It
		// stays in place when the person has no ID.
		head.setImageResource(R.drawable.user_head_def);
		if (person.getPersonID() != null) {
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(person.getPersonID(), "1"), head);
		}
		((TextView) convertView.findViewById(R.id.praise_user_name)).setText(person.getPersonName());
		return convertView;
	}
}
