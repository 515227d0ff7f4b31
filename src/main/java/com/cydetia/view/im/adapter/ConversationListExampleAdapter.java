/*
 * Backs a list of sample conversation rows, showing each MPersonBasic's avatar and name next to a
 * fixed time and message text. getView inflates the row layout only when no recycled view is given
 * and stores its child views in a ViewHolder tag. It then fills those views by position. Time and
 * text come from a hard-coded switch for positions 0 to 4. Tapping a row only shows a toast with
 * the prompt_nologin string.
 */
package com.cydetia.view.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.personInfo.MPersonBasic;
import com.cydetia.view.main.adapter.MBaseAdapter;
import com.cydetia.view.other.component.net.UrlUtil;

import io.rong.imkit.R;
import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

/**
 * 会话界面适配器
 *
 */
public class ConversationListExampleAdapter extends MBaseAdapter {
	
	/**
	 * The caller's list is kept by reference, and getCount and getItem read it directly.
	 */
	private List<MPersonBasic> list;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public ConversationListExampleAdapter(Context context, List<MPersonBasic> list) {
		super(context);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		MPersonBasic mUser = null;
		
		// With an empty list mUser stays null, and only the fixed time and text below are filled.
		if(list.size() != 0){
			mUser = list.get(position);
		}
		
		if(convertView == null){
			ViewHolder holder = new ViewHolder();
			// Inflating with a null parent drops the layout params of the row's root view.
			convertView = mInflater.inflate(R.layout.adapter_conversation_list, null);
			holder.rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
			holder.aiv_logo = (AsyncImageView) convertView.findViewById(R.id.aiv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		// Clearing first stops a recycled row from keeping the previous user's avatar while the
		// new one loads, or when this user has no id.
		holder.aiv_logo.setResource(null);
		
		if(mUser != null){
			if (!StringUtil.isEmpty(mUser.getpID())) {
				// The avatar URL is built by UrlUtil from the person id and the argument "1".
				ImageLoader.displayImage(UrlUtil.getPersonAvatarUrl(mUser.getpID(), "1"), holder.aiv_logo);
			}
			holder.tv_name.setText(mUser.getpName());
		}
		
		// Positions 5 and up match no case, so they keep whatever time and text the recycled view
		// last held.
		switch(position){
			case 0:
				holder.tv_time.setText("15:21");
				holder.tv_content.setText(mContext.getResources().getString(com.cydetia.view.htcd.R.string.exp_content_one));
				break;
			case 1:
				holder.tv_time.setText("13:36");
				holder.tv_content.setText(mContext.getResources().getString(com.cydetia.view.htcd.R.string.exp_content_two));
				break;
			case 2:
				holder.tv_time.setText("13:12");
				holder.tv_content.setText(mContext.getResources().getString(com.cydetia.view.htcd.R.string.exp_content_three));
				break;
			case 3:
				holder.tv_time.setText("11:02");
				holder.tv_content.setText(mContext.getResources().getString(com.cydetia.view.htcd.R.string.exp_content_four));
				break;
			case 4:
				holder.tv_time.setText("9:23");
				holder.tv_content.setText(mContext.getResources().getString(com.cydetia.view.htcd.R.string.exp_content_five));
				break;
		}
		
		// A new listener is set on each bind, replacing the one from the row's earlier use.
		holder.rl_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showImageToast(mContext, mContext.getResources().getString(com.cydetia.view.htcd.R.string.prompt_nologin),com.cydetia.view.htcd.R.drawable.voice_to_short,0);
			}
		});

		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout rl_layout;
		AsyncImageView aiv_logo;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
	
}
