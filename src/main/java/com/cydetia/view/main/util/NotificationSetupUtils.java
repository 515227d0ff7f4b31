/*
 * Every public method here picks a title string, sometimes filled in with an author, inviter or
 * group name, and hands it with optional content and time to row(), which binds the same three
 * text views and the click handler. Content that is null hides the content line. Time strings go
 * through time(), which shows a millisecond count as a relative time and shows any other string
 * unchanged. Callers pass the recycled convertView back in, so row() must reset every view state
 * it touches.
 */
package com.cydetia.view.main.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cydetia.mobile.esn.model.comment.MComment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.notification.MInviteNotification;
import com.cydetia.mobile.esn.model.notification.MNotification;
import com.cydetia.view.feed.model.ServiceReceipt;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.adapter.NotificationRecentAdapter;
import com.cydetia.view.other.util.DateUtil;

import java.util.Date;

/**
 * Builds the row of each kind of notification for NotificationRecentAdapter: a title saying what
 * happened, its text and its time, in the adapter_notification layout (convertView is reused).
 * A tap on the row goes to the listener.
 */
public class NotificationSetupUtils {

	/**
	 * Used both to inflate rows and to resolve title strings, so one instance can serve every row
	 * of the adapter.
	 */
	private Context mContext;

	public NotificationSetupUtils(Context context) {
		this.mContext = context;
	}

	/** 小区公告、活动公告 */
	public View setupSystem(View convertView, Integer subType, String time, String content,
			NotificationRecentAdapter.NotificationClickListener l) {
		// The title is the same whatever subType is; time arrives as a string and is formatted by
		// time().
		return row(convertView, mContext.getString(R.string.notif_system), content, time, l);
	}

	/** 服务收据 */
	public View setupServiceReceipts(View convertView, ServiceReceipt receipt, MNotification notification,
			NotificationRecentAdapter.NotificationClickListener l) {
		// notification must be non-null because its time is read directly; a null receipt only
		// hides the content line (see text()).
		return row(convertView, mContext.getString(R.string.notif_receipt), text(receipt), notification.getNotificationTime(), l);
	}

	/**
	 * Same as setupServiceReceipts except for the title.
	 */
	public View setupSystemReceiptsLouder(View convertView, ServiceReceipt receipt, MNotification notification,
			NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_announcement), text(receipt), notification.getNotificationTime(), l);
	}

	/**
	 * Same as setupServiceReceipts except for the title.
	 */
	public View setupServiceReceiptsHead(View convertView, ServiceReceipt receipt, MNotification notification,
			NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_service), text(receipt), notification.getNotificationTime(), l);
	}

	/**
	 * Same as setupServiceReceipts except for the title.
	 */
	public View setupServiceReceiptsPayment(View convertView, ServiceReceipt receipt, MNotification notification,
			NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_payment), text(receipt), notification.getNotificationTime(), l);
	}

	/**
	 * content is shown as passed, and null hides it; the time comes from the notification.
	 */
	public View setupSystemReceipts(View convertView, String content, MNotification notification,
			NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_system), content, notification.getNotificationTime(), l);
	}

	/**
	 * Like setupServiceReceiptsHead, but the time is given as a string instead of read from a
	 * notification.
	 */
	public View setupSystemPushOpen(View convertView, Integer subType, String time, ServiceReceipt receipt,
			NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_service), text(receipt), time, l);
	}

	/**
	 * Passing null for both content and time hides the content line and leaves the time view with
	 * null text.
	 */
	public View setupSystemDefault(View convertView, NotificationRecentAdapter.NotificationClickListener l) {
		return row(convertView, mContext.getString(R.string.notif_default), null, null, l);
	}

	/** 回复评论、赞 */
	public View setupNotificationComment(View convertView, MComment comment, NotificationRecentAdapter.NotificationClickListener l) {
		// With a null comment the name "" is formatted into the title and the content line is
		// hidden; no time is shown for comments.
		return row(convertView, mContext.getString(R.string.notif_comment, comment == null ? "" : comment.getAuthorName()),
				comment == null ? null : comment.getMessage(), null, l);
	}

	/** 评论中@ */
	public View setupCommentAt(View convertView, MComment comment, NotificationRecentAdapter.NotificationClickListener l) {
		// Same null handling as setupNotificationComment, with the mention title.
		return row(convertView, mContext.getString(R.string.notif_comment_at, comment == null ? "" : comment.getAuthorName()),
				comment == null ? null : comment.getMessage(), null, l);
	}

	/** 关注 */
	public View setupFollow(View convertView, String time, String personID, NotificationRecentAdapter.NotificationClickListener l) {
		// The row shows only the title and the formatted time.
		return row(convertView, mContext.getString(R.string.notif_follow), null, time, l);
	}

	/** 服务提醒 */
	public View setupServicePush(View convertView, MFeed feed, NotificationRecentAdapter.NotificationClickListener l) {
		// feedText() chooses between the rich-text title and the plain content.
		return row(convertView, mContext.getString(R.string.notif_service_push), feedText(feed), null, l);
	}

	/** @消息 */
	public View setupAt(View convertView, MFeed feed, NotificationRecentAdapter.NotificationClickListener l) {
		// Falls back to "" when either the feed or its author is missing, so the format argument
		// is never null.
		String author = feed == null || feed.getAuthor() == null ? "" : feed.getAuthor().getAuthName();
		return row(convertView, mContext.getString(R.string.notif_at, author), feedText(feed), null, l);
	}

	/** 删除(11)、置顶(12)、小区管理删除(13)帖子 */
	public View setupSystem1(View convertView, Integer type, Integer subType, String time, String content,
			NotificationRecentAdapter.NotificationClickListener l) {
		// Any type other than 12 or 13, null included, keeps the delete title. For example, type
		// 12 gives the pin title, 13 the community-delete title, and 11 or 7 the plain delete
		// title.
		int title = R.string.notif_feed_delete;
		if (type != null && type == 12) {
			title = R.string.notif_feed_top;
		} else if (type != null && type == 13) {
			title = R.string.notif_community_delete;
		}
		return row(convertView, mContext.getString(title), content, time, l);
	}

	/** 请求 */
	public View setupRequest(View convertView, MInviteNotification notification, NotificationRecentAdapter.NotificationClickListener l) {
		// Takes two format arguments, the inviter and then the group, each "" for a null
		// notification; no content or time is shown.
		return row(convertView, mContext.getString(R.string.notif_request, notification == null ? "" : notification.getInviterName(),
				notification == null ? "" : notification.getGroupName()), null, null, l);
	}

	/**
	 * Assumes a non-null convertView was inflated from adapter_notification earlier, since it
	 * looks up that layout's ids without checking.
	 */
	private View row(View convertView, String title, String content, String time,
			final NotificationRecentAdapter.NotificationClickListener l) {
		// Inflated with a null parent, so the row keeps no layout params from the list until it is
		// attached.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_notification, null);
		}
		((TextView) convertView.findViewById(R.id.notif_title)).setText(title);
		TextView contentTV = (TextView) convertView.findViewById(R.id.notif_content);
		contentTV.setText(content);
		// Visibility must be set on every bind, because a recycled row that had hidden its content
		// would otherwise keep it hidden for a notice that has content.
		contentTV.setVisibility(content == null ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.notif_time)).setText(time(time));
		// The click handler is replaced on each bind so a recycled row never calls an earlier
		// row's listener; l must be non-null, or the click throws.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onNotificationClick();
			}
		});
		return convertView;
	}

	private static String text(ServiceReceipt receipt) {
		// A null receipt gives null content, which row() turns into a hidden content line.
		return receipt == null ? null : receipt.getContent();
	}

	private static String feedText(MFeed feed) {
		if (feed == null) {
			return null;
		}
		// The rich-text title wins when both text and its title exist; otherwise the plain content
		// is used. For example, a feed whose text has a null title shows getContent().
		return feed.getText() != null && feed.getText().getTitle() != null ? feed.getText().getTitle() : feed.getContent();
	}

	/** The time as "how long ago" when it is a time in milliseconds, else as sent. */
	private static String time(String time) {
		try {
			// A string of digits is read as epoch milliseconds and formatted against the current
			// time. Non-numeric text, or digits beyond the range of a long, throws
			// NumberFormatException and is returned as sent.
			return time == null ? null : DateUtil.getDateFot(new Date(), new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
