/*
 * Lists people held as KeyValue pairs, where the key serves as the person ID and the value as the
 * display name. getView reuses convertView through a ViewHolder stored as its tag and sets a
 * default avatar chosen by app_code or company_key. It then loads the real avatar for the ID and
 * opens PersonActivity with that ID when the row is tapped.
 */
package com.cydetia.view.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.me.ui.PersonActivity;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.model.KeyValue;

import java.util.List;

/**
 * 人员列表Adapter
 */
public class PersonListAdapter extends MBaseAdapter {

	private String mAccessToken;
	private String mCommunityID;
	private List<KeyValue<String, String>> personList;

	public PersonListAdapter(Context mContext, String mAccessToken,
			String mCommunityID, List<KeyValue<String, String>> personList) {
		super(mContext);
		this.personList = personList;
		this.mAccessToken = mAccessToken;
		this.mCommunityID = mCommunityID;
	}

	@Override
	public int getCount() {
		return personList.size();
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
		final KeyValue<String, String> mUser = personList.get(position);
		// A holder is created and tagged only when a new row is inflated; recycled rows get their
		// holder back from the tag on the next line.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.adapter_person_list,
					null);
			holder.adapter_user_name = (TextView) convertView
					.findViewById(io.rong.imkit.R.id.user_name);
			holder.adapter_user_icon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		//定制需要
		String appCode = Configuration.getAppCode(mContext, R.string.app_code);
		if( appCode.equals("026")){
			// The default avatar is set on every call, so a recycled row does not keep the
			// previous person's picture while the new one loads or when there is no ID.
			holder.adapter_user_icon
					.setImageResource(R.drawable.user_head_def_xlt);
		} else if (mContext.getString(R.string.company_key).equals("6816471952741844684")){//特定公司特殊处理
			holder.adapter_user_icon
					.setImageResource(R.drawable.user_head_def_jth);
		}
		else {
			holder.adapter_user_icon
					.setImageResource(R.drawable.user_head_def);
		}
		// With an empty key only the default avatar is shown, although the click below still
		// passes that key to PersonActivity.
		if (!StringUtil.isEmpty(mUser.key)) {
			ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(mUser.key, "1"),
					holder.adapter_user_icon);
		}
		holder.adapter_user_name.setText(StringUtil.filterNull(mUser.value));
		// The listener is replaced on each call, so a recycled row opens the person now at this
		// position and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent personIntent = new Intent(mContext,
						PersonActivity.class);
				personIntent.putExtra("personID", mUser.key);
				mContext.startActivity(personIntent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView adapter_user_name;
		ImageView adapter_user_icon;
	}
}
