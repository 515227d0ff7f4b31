/*
 * Static helpers that bind feed data into container layouts whose child views already exist. Each
 * setup method hides the container when its list is null or empty. Otherwise it walks the
 * container's children, fills child i from list item i, and hides children with no item or a null
 * item, so items beyond the child count are never shown. Clicks on filled children go through
 * BaseFeedOnClickListener and start an activity carrying that item. viewTypeWithFeed picks a
 * ViewType from the feed's string-coded info type, sub type and forward fields, and
 * countPullLvHeight sums measured heights of list rows.
 */
package com.cydetia.view.feed.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.tools.file.FileUtil;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedWeb;
import com.cydetia.mobile.esn.model.feed.MLocation;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.feed.model.ViewType;
import com.cydetia.view.feed.ui.MapViewActivity;
import com.cydetia.view.feed.view.BaseFeedOnClickListener;
import com.cydetia.view.feed.view.FormView;
import com.cydetia.view.htcd.R;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.attach.FileActivity;
import com.cydetia.view.other.component.skin.SkinManager;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.widget.EllipsizingTextView;

import java.util.List;

public class FeedViewUtils {

	/**
	 * Every child of form_ll must be a FormView, because the cast fails otherwise; the number of
	 * children caps how many web items can appear.
	 */
	public static void setupFeedWeb(final Context mContext,
			final MFeed feed, final String feedID, LinearLayout form_ll,
			final List<MFeedWeb> mformList) {
		if (mformList == null || mformList.size() == 0) {
			form_ll.setVisibility(View.GONE);
			return;
		}
		form_ll.setVisibility(View.VISIBLE);
		SkinManager skinManager = SkinManager.getInstance(mContext);
		for (int i = 0; i < form_ll.getChildCount(); i++) {
			FormView formView = (FormView) form_ll.getChildAt(i);
			// A null entry hides only its own slot, so later entries keep their index positions
			// rather than moving up.
			if (i < mformList.size() && mformList.get(i) != null) {
				formView.setVisibility(View.VISIBLE);
				// 如果有数据，根据数据类型设置相应的样式
				final MFeedWeb feedWeb = mformList.get(i);
				// The layout's icon size, which only type 2 enlarges.
				formView.getForm_image().setTextSize(22);
				// Type 1 gets an orange background, a white form icon, and the item's title and
				// summary.
				if (1 == feedWeb.getType()) {// 问卷
					formView.getForm_image().setBackgroundResource(
							R.color.color_fe8932);
					formView.getForm_image().setTextColor(skinManager
							.getColorValue(io.rong.imkit.R.color.color_white));
					formView.getForm_image().setText(R.string.icon_form);
					// 获取问卷标题
					formView.getForm_name().setText(feedWeb.getTitle());
					// 获取问卷摘要
					formView.setFormDetail(feedWeb.getSummary());
				} else if (2 == feedWeb.getType()) {// 试答
					// Type 2 ignores the item's title and summary: it shows a fixed label from
					// string resources, a transparent background and an orange icon.
					formView.getForm_image().setBackgroundResource(
							android.R.color.transparent);
					formView.getForm_image().setTextColor(
							skinManager.getColorValue(R.color.color_fe8932));
					// Only this branch enlarges the icon; the size set above serves the others.
					formView.getForm_image().setTextSize(45);
					formView.getForm_image().setText(R.string.icon_form);
					formView.getForm_name().setText(mContext.getResources().getString(R.string.btn_check_content));
					// 不显示摘要
					formView.setFormDetail(null);
				} else if (4 == feedWeb.getType()) {// 电话
					// Type 4 uses a blue background with the phone icon.
					formView.getForm_image().setBackgroundResource(
							R.color.topbar_blue);
					formView.getForm_image().setTextColor(skinManager
							.getColorValue(io.rong.imkit.R.color.color_white));
					formView.getForm_image().setText(R.string.icon_phone);
					// 获取标题
					formView.getForm_name().setText(feedWeb.getTitle());
					// 获取摘要
					formView.setFormDetail(feedWeb.getSummary());
				} else if (5 == feedWeb.getType()) {// 博客
					// Unlike the other branches, type 5 sets its background from the skin-resolved
					// color value instead of a resource id.
					formView.getForm_image().setTextColor(skinManager
							.getColorValue(io.rong.imkit.R.color.color_white));
					formView.getForm_image().setText(
							R.string.common_iconLeft26_blog);
					formView.getForm_image().setBackgroundColor(
							skinManager.getColorValue(R.color.color_ff4c50));
					// 获取标题
					formView.getForm_name().setText(feedWeb.getTitle());
					// 获取摘要
					formView.setFormDetail(feedWeb.getSummary());
				} else {
					// Any type not matched above, including 3, gets the purple plug-in style.
					formView.getForm_image().setBackgroundResource(
							R.color.color_6666cc);
					formView.getForm_image().setTextColor(skinManager
							.getColorValue(io.rong.imkit.R.color.color_white));
					formView.getForm_image().setText(
							R.string.common_iconLeft26_plugInTrade);
					// 获取标题
					formView.getForm_name().setText(feedWeb.getTitle());
					// 获取摘要
					formView.setFormDetail(feedWeb.getSummary());
				}
				// Binding again replaces the listener. The click opens WebActivity with the item's
				// URL, category 11, and the feed id as source with source type "1".
				formView.setOnClickListener(new BaseFeedOnClickListener(feed,
						mContext) {
					@Override
					public void processClick(View v) {
						// 跳转到web
						Intent mIntent = new Intent(mContext, WebActivity.class);
						mIntent.putExtra("web_url", feedWeb.getUrl());
						mIntent.putExtra("category", 11);
						mIntent.putExtra("sourceID", feedID);
						mIntent.putExtra("sourceType", "1");
						mContext.startActivity(mIntent);
					}
				});
			} else {
				formView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each child of attachment_ll must contain attach_icon, attach_name and attach_size, because
	 * the lookups are cast and then used without null checks.
	 */
	public static void setupFeedFiles(final Context mContext,
			final MFeed feed, LinearLayout attachment_ll,
			final List<MAttachment> mFiles) {
		if (mFiles == null || mFiles.size() == 0) {
			attachment_ll.setVisibility(View.GONE);
			return;
		}
		attachment_ll.setVisibility(View.VISIBLE);
		for (int i = 0; i < attachment_ll.getChildCount(); i++) {
			View file_rl = attachment_ll.getChildAt(i);
			if (i < mFiles.size() && mFiles.get(i) != null) {
				file_rl.setVisibility(View.VISIBLE);
				final MAttachment mAttachment = mFiles.get(i);
				ImageView attach_icon = (ImageView) file_rl
						.findViewById(R.id.attach_icon);
				EllipsizingTextView attach_name = (EllipsizingTextView) file_rl
						.findViewById(R.id.attach_name);
				TextView attach_size = (TextView) file_rl
						.findViewById(R.id.attach_size);

				String fileName = mAttachment.getFileName();
				// The suffix is the text after the last dot and is written back into the
				// attachment model. For "report.v2.pdf" the split gives three parts and the suffix
				// is "pdf". split drops trailing empty strings, so "name." gives ["name"] and "."
				// gives an empty array, which the length check guards. A name with no dot keeps
				// whatever suffix the model already had.
				if (StringUtil.isNotEmpty(fileName) && fileName.contains(".")) {
					String[] parts = fileName.split("\\.");
					if (parts.length > 0) {
						// 获取文件后缀名
						String suffix = parts[parts.length - 1];
						mAttachment.setFileSuffix(suffix);
					}
				}
				// The icon is chosen from the suffix, whether derived above or already stored.
				FileUtil.fileView(mContext, attach_icon,
						mAttachment.getFileSuffix(), "45");
				attach_name.setText(fileName);
				attach_name.setMaxLines(2);
				if (mAttachment.getFileSize() != null) {
					attach_size
							.setText(FileUtil.FormetFileSize(mAttachment
									.getFileSize()));
				} else {
					// Explicitly clears the text when there is no size, so a stale value in this
					// child is not left showing.
					attach_size.setText("");
				}
				file_rl.setOnClickListener(new BaseFeedOnClickListener(feed,
						mContext) {
					@Override
					public void processClick(View v) {
						// 文件附件查看
						Intent intent = new Intent(mContext,
								FileActivity.class);
						// Token and community id are read from the cache at click time, not at
						// bind time.
						intent.putExtra("accessToken", DJCacheUtil.readToken());
						intent.putExtra("communityID",
								DJCacheUtil.readCommunityID());
						intent.putExtra("mAttachment", mAttachment);
						mContext.startActivity(intent);
					}
				});
			} else {
				file_rl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 根据feed的类型获取要创建的视图类型
	 */
	public static ViewType viewTypeWithFeed(MFeed feed) {
		// Default is returned for a null feed and for any combination not matched below.
		ViewType viewType = ViewType.ViewTypeDefault;
		if (feed != null) {
			// For types 1, 3 and 7, only a forward of an available original (status "1") whose
			// type is 2 or 5 changes the result, to NB. Example: infoType "1", non-empty
			// feedIDFwd, feedStatusFwd "1" and infoTypeFwd "5" give ViewTypeNB.
			if ("1".equals(feed.getInfoType()) || "3".equals(feed.getInfoType())
					|| "7".equals(feed.getInfoType())) {
				// 文字、评论
				if (!StringUtil.isEmpty(feed.getFeedIDFwd())) {
					// 存在转发
					// 得到原信息的状态
					if (!"1".equals(feed.getFeedStatusFwd())) {
						// 原信息不可用
						viewType = ViewType.ViewTypeDefault;
					} else {
						if ("1".equals(feed.getInfoTypeFwd())
								|| "3".equals(feed.getInfoTypeFwd())) {
							// 被转发的信息是文字或评论
							viewType = ViewType.ViewTypeDefault;
						} else if ("2".equals(feed.getInfoTypeFwd())
								|| "5".equals(feed.getInfoTypeFwd())) {
							// 被转发的信息是活动或笔记
							viewType = ViewType.ViewTypeNB;
						} else if ("11".equals(feed.getInfoTypeFwd())) {
							// 转发的是web插件
							viewType = ViewType.ViewTypeDefault;
						} else {
							// 其他
							viewType = ViewType.ViewTypeDefault;
						}
					}
				} else {
					// 不存在转发
					viewType = ViewType.ViewTypeDefault;
				}
			} else if ("2".equals(feed.getInfoType())
					|| "5".equals(feed.getInfoType())) {
				// 活动、笔记
				// 0：投票
				// 1：主动报名
				// 2：被动报名
				if ("0".equals(feed.getSubType())) {
					// 投票
					viewType = ViewType.ViewTypeBB;
				} else if ("1".equals(feed.getSubType())
						|| "2".equals(feed.getSubType())) {
					// 报名
					viewType = ViewType.ViewTypeNB;
				}
			} else if ("11".equals(feed.getInfoType())) {
				// web插件
				if (StringUtil.isEmpty(feed.getFeedIDFwd())) {
					// 不是转发的
					viewType = ViewType.ViewTypeDefault;
				} else {
					viewType = ViewType.ViewTypeDefault;
				}
			} else if ("13".equals(feed.getInfoType())) {
				// 部落圈
				viewType = ViewType.ViewTypeP;
			}
		} else {
			// feed为空，无特殊处理项
		}
		return viewType;
	}

	/**
	 * 计算下拉刷新listview中除去第一项 和最后2项的高度
	 */
	public static int countPullLvHeight(ListView listView) {
		// Assumes the adapter is non-null. Rows 0 and the last two are skipped. With 10 rows, rows
		// 1 to 7 are measured. With fewer than 4 rows the loop body never runs and the result is
		// 0.
		int totalHeight = 0;
		ListAdapter adapter = listView.getAdapter();
		int len = adapter.getCount();
		for (int i = 1; i < len - 2; i++) {
			// Passing null as convertView makes the adapter build a fresh row for each index
			// rather than reuse one.
			View listItem = adapter.getView(i, null, listView);
			if (listItem != null) {
				try {
					// Zero for both specs means UNSPECIFIED, so each row reports its natural
					// height. If measuring throws, the exception is only printed and the row's
					// measured height is still added.
					listItem.measure(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				totalHeight += listItem.getMeasuredHeight();
			}
		}
		return totalHeight;
	}

	/** 填充位置信息 */
	public static void setupLocation(final Context mContext,
			final MFeed feed, final ViewGroup location_ll,
			final List<MLocation> lbs) {
		// Each child must contain canEditLocation_ll and unEditLocation_ll; both are looked up
		// before the item check and used without null checks.
		if (lbs != null && lbs.size() != 0) {
			location_ll.setVisibility(View.VISIBLE);
			for (int i = 0; i < location_ll.getChildCount(); i++) {
				View locationView = location_ll.getChildAt(i);
				LinearLayout canEditLocation_ll = (LinearLayout) locationView
						.findViewById(R.id.canEditLocation_ll);
				LinearLayout unEditLocation_ll = (LinearLayout) locationView
						.findViewById(R.id.unEditLocation_ll);
				if (i < lbs.size() && lbs.get(i) != null) {
					final MLocation mLocation = lbs.get(i);
					locationView.setVisibility(View.VISIBLE);
					// A fixed location shows its name, address and GPS timestamp. Otherwise only
					// the name is shown, in the editable layout, and the other layout is hidden.
					if (mLocation.getFixed()) {
						// 不可编辑(有名称,地址,时间)
						canEditLocation_ll.setVisibility(View.GONE);
						unEditLocation_ll.setVisibility(View.VISIBLE);

						TextView loc_name = (TextView) locationView
								.findViewById(R.id.loc_name);
						TextView loc_address = (TextView) locationView
								.findViewById(R.id.loc_address);
						TextView loc_time = (TextView) locationView
								.findViewById(R.id.loc_time);

						loc_name.setText(mLocation.getName());
						loc_address.setText(mLocation.getAddr());
						loc_time.setText(mLocation.getGpsTimestamp());
					} else {
						// 可编辑
						unEditLocation_ll.setVisibility(View.GONE);
						canEditLocation_ll.setVisibility(View.VISIBLE);

						TextView location_name = (TextView) locationView
								.findViewById(R.id.location_name);
						location_name.setText(mLocation.getName());
					}
					locationView
							.setOnClickListener(new BaseFeedOnClickListener(
									feed, mContext) {
								@Override
								public void processClick(View v) {
									// 跳转到地图页面
									Intent mIntent = new Intent(mContext,
											MapViewActivity.class);
									// The whole MLocation is passed to the map screen as the
									// "location" extra.
									mIntent.putExtra("location", mLocation);
									mContext.startActivity(mIntent);
								}
							});
				} else {
					locationView.setVisibility(View.GONE);
				}
			}
		} else {
			location_ll.setVisibility(View.GONE);
		}
	}

	public static MViewFeed feedToViewFeed(MFeed feed) {
		// Only the feed field is set on the new wrapper; the feed object itself is shared, not
		// copied.
		MViewFeed viewFeed = new MViewFeed();
		viewFeed.setFeed(feed);
		return viewFeed;
	}

}
