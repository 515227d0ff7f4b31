/*
 * Binds a rich-text push feed, shown in one of three layouts inside the feed_push area, selected
 * by the PUSH_SHOW_TYPE constants. setupContentView looks up the three layouts, and switchType
 * picks one by the rich text's list style. setUpField then fills that layout's image, title and
 * summary. A feed without rich text hides the whole push area. setSettopView shows the rich text's
 * title in the top banner.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.framework.component.imageloader.ImageLoader;
import com.cydetia.mobile.esn.model.attachment.MAttachment;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.cydetia.mobile.esn.model.feed.MFeedAction;
import com.cydetia.mobile.esn.model.feed.MFeedRichText;
import com.cydetia.view.feed.model.MViewFeed;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.other.cache.DJCacheUtil;
import com.cydetia.view.other.component.net.UrlUtil;
import com.cydetia.view.other.context.GlobalApplication;

public class PFeedView extends BaseFeedView {

	/**
	 * List style values read from the rich text. switchType maps 1, 2 and 3 to feed_push_rl1, rl2
	 * and rl3.
	 */
	public static final int PUSH_SHOW_TYPE_LEFT = 1;
	public static final int PUSH_SHOW_TYPE_RIGHT = 2;
	public static final int PUSH_SHOW_TYPE_TOP = 3;

	private RelativeLayout feed_push_rl1;
	private RelativeLayout feed_push_rl2;
	private RelativeLayout feed_push_rl3;

	public PFeedView(Context context, GlobalApplication application, Integer adapterType) {
		super(context, application, adapterType);
	}

	public PFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setSettopView(MViewFeed viewFeed) {
		if (viewFeed != null && viewFeed.getFeed() != null && viewFeed.getFeed().getText() != null) {
			settop_content.setText(viewFeed.getFeed().getText().getTitle());
		} else {
			settop_content.setText(null);
		}
	}

	@Override
	public void setupContentView(MViewFeed viewFeed) {
		// The blog and message blocks and the line marker are hidden, so the card shows only the
		// push area.
		feed_blog.setVisibility(View.GONE);
		feed_message.setVisibility(View.GONE);
		timeline_apostrophe.setVisibility(View.GONE);
		feed_push.setVisibility(View.VISIBLE);

		// These are looked up on every bind. switchType relies on them being set before it runs.
		feed_push_rl1 = (RelativeLayout) findViewById(R.id.feed_push_rl1);
		feed_push_rl2 = (RelativeLayout) findViewById(R.id.feed_push_rl2);
		feed_push_rl3 = (RelativeLayout) findViewById(R.id.feed_push_rl3);

		MFeed feed = viewFeed.getFeed();
		MFeedRichText richText = feed.getText();
		MFeedAction read = feed.getRead();

		/**
		 * 图文混发样式显示
		 */
		if (richText != null) {
			// A null list style falls back to PUSH_SHOW_TYPE_LEFT, the first layout.
			int listStyle = richText.getListStyle() == null ? PUSH_SHOW_TYPE_LEFT : richText.getListStyle();
			RelativeLayout showView = switchType(listStyle);
			setUpField(showView, richText, read);
		} else {
			feed_push.setVisibility(View.GONE);
		}
	}

	/**
	 * 用于区分图文混发样式的显示
	 * 
	 * @param listStyle
	 */
	private RelativeLayout switchType(int listStyle) {
		// Shows one layout, hides the other two and returns the shown one. Style 2, for example,
		// shows feed_push_rl2.
		RelativeLayout temp = null;
		switch (listStyle) {
		case PUSH_SHOW_TYPE_LEFT:
			feed_push_rl1.setVisibility(View.VISIBLE);
			feed_push_rl2.setVisibility(View.GONE);
			feed_push_rl3.setVisibility(View.GONE);
			temp = feed_push_rl1;
			break;

		case PUSH_SHOW_TYPE_RIGHT:
			feed_push_rl1.setVisibility(View.GONE);
			feed_push_rl2.setVisibility(View.VISIBLE);
			feed_push_rl3.setVisibility(View.GONE);
			temp = feed_push_rl2;
			break;

		case PUSH_SHOW_TYPE_TOP:

			feed_push_rl1.setVisibility(View.GONE);
			feed_push_rl2.setVisibility(View.GONE);
			feed_push_rl3.setVisibility(View.VISIBLE);
			temp = feed_push_rl3;
			break;
		}
		return temp;
	}

	/**
	 * 为样式中的字段赋值
	 * 
	 * @param view
	 * @param richText
	 * @param read
	 */
	private void setUpField(View view, MFeedRichText richText, MFeedAction read) {
		// The three layouts share these child ids, so the lookups are made inside the chosen
		// layout to reach its own copies.
		ImageView feed_push_iv = (ImageView) view.findViewById(R.id.feed_push_iv);
		TextView feed_push_title = (TextView) view.findViewById(R.id.feed_push_title);
		TextView feed_push_summary = (TextView) view.findViewById(R.id.feed_push_summary);
		// The context is cast to CydetiaBaseActivity. Its intent's "code" extra tells which menu
		// opened the list.
		CydetiaBaseActivity activity = (CydetiaBaseActivity) mContext;
		// mContext must be a CydetiaBaseActivity here, or the cast throws ClassCastException.
		String fragmentCode = activity.getIntent().getStringExtra("code");
		// The title is bold only for an unread item in the rich text menu whose read action has
		// not been performed. Any other item is set not bold.
		if (richText.getIsUnRead() != null && richText.getIsUnRead() == 1
				&& "sm.menu.richtext".equalsIgnoreCase(fragmentCode) && read != null
				&& !read.isOperated()) {
			feed_push_title.getPaint().setFakeBoldText(true);
		} else {
			feed_push_title.getPaint().setFakeBoldText(false);
		}

		/** 封面图片加载 **/
		feed_push_iv.setImageResource(R.drawable.pic_default);
		// The default picture is set just above so a recycled card does not show the previous
		// cover while loading.
		String imageUrl = null;
		// Lookup order: first an attachment whose file ID equals the cover ID, then a download URL
		// built from the cover ID alone, and with no cover ID the first attachment if it is not
		// null. For cover ID "c2" and attachments "c1" and "c2", the second is used. With neither,
		// the URL stays null and the image is hidden.
		if (!StringUtil.isBlank(richText.getCoverPicID())) {
			if (richText.getAttList() != null) {
				MAttachment attach = null;
				for (MAttachment attach1 : richText.getAttList()) {
					if (attach1 != null && richText.getCoverPicID().equals(attach1.getFileID())) {
						attach = attach1;
						break;
					}
				}
				if (attach != null) {
					imageUrl = UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), attach, 2);
				} else {
					imageUrl = UrlUtil.getPictureDownloadUrl(DJCacheUtil.readCommunityID(),
							richText.getCoverPicID(), 2);
				}
			} else {
				imageUrl = UrlUtil.getPictureDownloadUrl(DJCacheUtil.readCommunityID(), richText.getCoverPicID(), 2);
			}
		} else if (richText.getAttList() != null && !richText.getAttList().isEmpty()
				&& richText.getAttList().get(0) != null) {
			imageUrl = UrlUtil.getImageUrl(DJCacheUtil.readCommunityID(), richText.getAttList().get(0), 2);
		}
		if (StringUtil.isNotEmpty(imageUrl)) {
			// 只要有图片地址就显示图片
			if (feed_push_iv.getVisibility() == View.GONE) {
				feed_push_iv.setVisibility(View.VISIBLE);
			}
		} else {
			// 没图片地址就隐藏掉图片
			if (feed_push_iv.getVisibility() == View.VISIBLE) {
				feed_push_iv.setVisibility(View.GONE);
			}
		}
		ImageLoader.displayImage(imageUrl, feed_push_iv);
		Log.e("PFeedView", richText.getTitle() + "");

		if (!StringUtil.isBlank(richText.getTitle())) {
			feed_push_title.setVisibility(View.VISIBLE);
			// Title and summary hold HTML and are rendered into styled text.
			Spanned textTitle = Html.fromHtml(richText.getTitle());
			feed_push_title.setText(textTitle);
		} else {
			feed_push_title.setVisibility(View.GONE);
			// Cleared as well as hidden, so a recycled view carries no old text.
			feed_push_title.setText("");
		}

		if (!StringUtil.isBlank(richText.getSummary())) {
			feed_push_summary.setVisibility(View.VISIBLE);
			Spanned textSummary = Html.fromHtml(richText.getSummary());
			feed_push_summary.setText(textSummary);
		} else {
			feed_push_summary.setText("");
			feed_push_summary.setVisibility(View.GONE);
		}
	}
}
