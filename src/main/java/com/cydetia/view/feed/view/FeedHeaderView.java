/*
 * Header row of a feed card. It inflates the head layout and keeps references to the avatar, level
 * badge, author, time, scope icon and name, the tag view and the hidden-tag container. It fills
 * none of them itself: callers reach each view through a getter and set its content.
 */
package com.cydetia.view.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.base.MRelativeLayout;
import com.cydetia.view.other.widget.IconView;

public class FeedHeaderView extends MRelativeLayout {

	private ImageView userHead;
	private ImageView iv_user_level;
	private LinearLayout scopeLL;
	private TextView publishAuthor;
	private TextView publishTime;
	private IconView scopeIV;
	private TextView scopeName;

	private TagView tagName;

	private LinearLayout hiddenTag;

	/**
	 * Returns the TagView itself, not a string.
	 */
	public TagView getTagName() {
		return tagName;
	}

	public FeedHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeedHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedHeaderView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		// Inflates into this view first, so the lookups below can find the children. Each lookup
		// yields null if the layout lacks that id.
		View.inflate(mContext, R.layout.view_feed_head, this);
		userHead = (ImageView) findViewById(R.id.user_head);
		iv_user_level = (ImageView) findViewById(R.id.iv_user_level);
		publishAuthor = (TextView) findViewById(R.id.publish_author);
		publishTime = (TextView) findViewById(R.id.publish_time);
		scopeLL = (LinearLayout) findViewById(R.id.scope_ll);
		scopeIV = (IconView) findViewById(R.id.scope_icon);
		scopeName = (TextView) findViewById(R.id.scope_name);
		tagName = (TagView) findViewById(R.id.tag_name);
		hiddenTag = (LinearLayout) findViewById(R.id.hidden_tag);
	}

	/**
	 * Adds nothing to the parent's behavior. The child lookups happen in initView, not here.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public ImageView getUserHead() {
		return userHead;
	}

	public ImageView getUserLevel() {
		return iv_user_level;
	}

	public LinearLayout getScopeLL() {
		return scopeLL;
	}

	public IconView getScopeIV() {
		return scopeIV;
	}

	public TextView getScopeName() {
		return scopeName;
	}

	public TextView getPublishAuthor() {
		return publishAuthor;
	}

	public TextView getPublishTime() {
		return publishTime;
	}

	public LinearLayout getHiddenTag() {
		return hiddenTag;
	}
}
