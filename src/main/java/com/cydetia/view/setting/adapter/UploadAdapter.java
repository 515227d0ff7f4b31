/*
 * Binds a list of upload records to list rows. Each record's stored JSON is decoded with Gson into
 * a feed or comment bean, chosen by its message type. getView reuses row views through a
 * ViewHolder kept in the view tag. It fills in the time, type label and content, then sets a
 * status icon and label. When the host is SendingActivity, binding a row in the sending or failed
 * state also turns list clicks off or on, so the row bound last decides the click state.
 */
package com.cydetia.view.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.view.feed.model.UploadBean;
import com.cydetia.view.feed.model.UploadCommentBean;
import com.cydetia.view.feed.model.UploadFeedBean;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.db.UploadDao;
import com.cydetia.view.other.util.DateUtil;
import com.cydetia.view.other.util.SpannableUtil;
import com.cydetia.view.setting.ui.SendingActivity;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * 上传list适配器
 * </p>
 * 
 */
public class UploadAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current list
	 * contents.
	 */
	private List<UploadBean> mUploadBeanList;
	/**
	 * A single Gson instance is built once and reused for every row bind.
	 */
	private Gson gson;

	public UploadAdapter(Context mContext, List<UploadBean> mDataList) {
		this.mContext = mContext;
		this.mUploadBeanList = mDataList;
		gson = new Gson();
	}

	@Override
	public int getCount() {
		return mUploadBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUploadBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Only a newly inflated row looks up its child views; a recycled row takes the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.adapter_upload, null);

			holder.upload_message_type = (TextView)convertView.findViewById(R.id.upload_message_type);
			holder.upload_message_time = (TextView)convertView.findViewById(R.id.upload_message_time);
			holder.upload_content = (TextView)convertView.findViewById(R.id.upload_content);
			holder.upload_message_ll = (TextView)convertView.findViewById(R.id.upload_message_ll);
			holder.upload_message_image = (ImageView)convertView.findViewById(R.id.upload_message_image);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		UploadBean uploadBean = mUploadBeanList.get(position);
		// A non-empty messageTime must be a decimal count of milliseconds since the epoch, because
		// non-numeric text makes Long.parseLong throw. DateUtil.getDateFot receives both the
		// current time and the record time.
		if (!StringUtil.isEmpty(uploadBean.messageTime)) {
			holder.upload_message_time.setText(DateUtil.getDateFot(new Date(), new Date(Long.parseLong(uploadBean.messageTime))));
		}
		else {
			holder.upload_message_time.setText("");
		}
		// Type "0" decodes a feed, labelled as a message when it has no forwarded-feed ID and as a
		// forward otherwise.
		if ("0".equals(uploadBean.messageType)) {
			UploadFeedBean uploadFeedBean = gson.fromJson(uploadBean.messageJson, UploadFeedBean.class);
			MFeed feed = uploadFeedBean.feed;
			if (feed != null) {
				if (StringUtil.isEmpty(feed.getFeedIDFwd())) {
					holder.upload_message_type.setText(mContext.getResources().getString(R.string.btn_msg));
				}
				else {
					holder.upload_message_type.setText(mContext.getResources().getString(R.string.btn_forward));
				}
				// Info type "13" shows the title of the feed's text object instead of its content,
				// and clears the content when there is no text.
				if ("13".equals(feed.getInfoType())) {
					if (feed.getText() != null) {
						holder.upload_content.setText(feed.getText().getTitle());
					}
					else {
						holder.upload_content.setText(null);
					}
				}
				else {
					holder.upload_content.setText(SpannableUtil.getSpannableString(mContext, feed.getContent()));
				}
			}
		}
		else if ("1".equals(uploadBean.messageType)) {
			UploadCommentBean uploadCommentBean = gson.fromJson(uploadBean.messageJson, UploadCommentBean.class);
			MComment comment = uploadCommentBean.comment;

			if (comment != null) {
				holder.upload_message_type.setText(mContext.getResources().getString(R.string.btn_recommend));
				holder.upload_content.setText(SpannableUtil.getSpannableString(mContext, comment.getMessage()));
			}
		}
		else if ("2".equals(uploadBean.messageType)) {
			UploadCommentBean uploadCommentBean = gson.fromJson(uploadBean.messageJson, UploadCommentBean.class);
			MComment comment = uploadCommentBean.comment;
			if (comment != null) {
				holder.upload_message_type.setText(mContext.getResources().getString(R.string.btn_instructions));
				holder.upload_content.setText(SpannableUtil.getSpannableString(mContext, comment.getMessage()));
			}
		}
		else {
			holder.upload_message_type.setText("");
			holder.upload_content.setText("");
		}

		// Any status other than sending or failed clears the icon and label, so a recycled row
		// shows none of its earlier state.
		switch (uploadBean.messageStatus) {
			case UploadDao.STATUS_SENDING:
				holder.upload_message_image.setImageResource(R.drawable.upload_success_icon);
				holder.upload_message_ll.setText(mContext.getResources().getString(R.string.processing_sending));
				// The instanceof check lets the adapter run in other contexts, where the click
				// toggling is skipped.
				if (mContext instanceof SendingActivity) {
					((SendingActivity)mContext).cancelListViewClick();
				}
				break;
			case UploadDao.STATUS_FAILED:
				holder.upload_message_image.setImageResource(R.drawable.upload_error_icon);
				holder.upload_message_ll.setText(mContext.getResources().getString(R.string.upload_send_failed));
				if (mContext instanceof SendingActivity) {
					((SendingActivity)mContext).addListViewClick();
				}
				break;

			default:
				holder.upload_message_image.setImageDrawable(null);
				holder.upload_message_ll.setText("");
				break;
		}

		return convertView;
	}

	private class ViewHolder {
		TextView upload_message_type;
		TextView upload_message_time;
		TextView upload_content;
		TextView upload_message_ll;
		ImageView upload_message_image;
	}
}
