/*
 * A three-part top bar. The left and right containers accept extra views and click listeners. The
 * center shows a plain title, a scope detail or a title-with-scope block. Children are looked up
 * once inflation finishes, and every setter works on those cached views, so none may be called
 * earlier. Text and icon setters make their target visible as they write it, and the visibility
 * setters let callers hide it again. Icons are glyphs set as text on IconView, so their color is a
 * text color.
 */
package com.cydetia.view.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.view.base.MRelativeLayout;
import com.cydetia.view.other.widget.IconView;

public class TopbarView extends MRelativeLayout {

	private RelativeLayout topbar_left;
	private ImageView topLeftIV;
	private IconView topLeftIC;
	private LinearLayout topbar_center;
	private RelativeLayout topbar_right;
	private ImageView topRightIV;
	private IconView topRightIC;
	private TextView topTitleTV;
	private TopCenterScopeView topCenterScopeView;
	private TopCenterNewView topCenterNewView;

	private TextView topRightTV;

	public TopbarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopbarView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each lookup runs after super, once the XML children exist. An id that is absent from the
		// layout leaves its field null.
		topbar_left = (RelativeLayout) findViewById(R.id.topbar_left);
		topLeftIV = (ImageView) findViewById(R.id.topLeftIV);
		topLeftIC = (IconView) findViewById(R.id.topLeftIC);
		topbar_center = (LinearLayout) findViewById(R.id.topbar_center);
		topTitleTV = (TextView) findViewById(R.id.topTitleTV);
		topCenterScopeView = (TopCenterScopeView) findViewById(R.id.topCenterScopeView);
		topbar_right = (RelativeLayout) findViewById(R.id.topbar_right);

		topRightIV = (ImageView) findViewById(R.id.topRightIV);
		topRightIC = (IconView) findViewById(R.id.topRightIC);
		topRightTV = (TextView) findViewById(R.id.topRightTV);

		topCenterNewView = (TopCenterNewView) findViewById(R.id.topCenterNewView);

	}

	public void setLeftView(View view) {
		// addView appends, so calling this twice stacks both views in the left container instead
		// of replacing the first.
		topbar_left.addView(view);
	}

	public void setLeftClickListener(OnClickListener onClickListener) {
		// The listener is set on the whole container, so taps anywhere in its area reach it unless
		// a child consumes them.
		topbar_left.setOnClickListener(onClickListener);
	}

	public void setCenterView(View view) {
		topbar_center.addView(view);
	}

	public void setCenterClickListener(OnClickListener onClickListener) {
		topbar_center.setOnClickListener(onClickListener);
	}

	public void setCenterScopeDetail(int contentRes) {
		topCenterScopeView.setVisibility(View.VISIBLE);
		topCenterScopeView.setDetail(contentRes);
	}

	public void setCenterScopeDetail(String content) {
		topCenterScopeView.setVisibility(View.VISIBLE);
		topCenterScopeView.setDetail(content);
	}

	public void setRightView(View view) {
		topbar_right.addView(view);
	}

	public void setRightClickListener(OnClickListener onClickListener) {
		topbar_right.setOnClickListener(onClickListener);
	}

	public void setLeftImage(int resID) {
		// Maps known drawable ids to icon glyphs: button_back gives the go-back glyph and
		// button_close the delete glyph. Any other id does nothing, and the image view is never
		// changed here.
		if (resID == R.drawable.button_back) {
			setLeftIC(R.string.icon_goback);
		} else if (resID == R.drawable.button_close) {
			setLeftIC(R.string.icon_del);
		}
	}

	public void setLeftImageVisibility(int visibility) {
		// Acts on the image view, not on the glyph set by setLeftImage; setLeftICVisibility
		// controls that one.
		topLeftIV.setVisibility(visibility);
	}

	public void setRightImage(int resID) {
		// Only button_new is mapped, to the feed-create glyph; other ids are ignored.
		if (resID == R.drawable.button_new) {
			setRightIC(R.string.icon_feed_create);
		}
	}

	public void setRightImageVisibility(int visibility) {
		topRightIV.setVisibility(visibility);
	}

	public void setRightClickEnable(boolean clickable) {
		// This toggles only the enabled flag. setRightEnable does the same and also recolors the
		// right icon and text.
		topbar_right.setEnabled(clickable);
	}

	public void setRightTV(String content) {
		// Showing the text does not hide the right icon, so both can be visible together unless
		// one is hidden through its visibility setter.
		topRightTV.setVisibility(View.VISIBLE);
		topRightTV.setText(content);
	}

	public void setRightTV(int contentRes) {
		topRightTV.setVisibility(View.VISIBLE);
		topRightTV.setText(contentRes);
	}

	public void setRightTVColor(int color) {
		topRightTV.setTextColor(color);
	}

	public void setRightIC(int contentRes) {
		topRightIC.setVisibility(View.VISIBLE);
		topRightIC.setText(contentRes);
	}

	public void setRightIcColor(int color) {
		topRightIC.setTextColor(color);
	}

	public void setLeftIC(int contentRes) {
		topLeftIC.setVisibility(View.VISIBLE);
		topLeftIC.setText(contentRes);
	}

	public void setLeftIcColor(int color) {
		topLeftIC.setTextColor(color);
	}

	public void setLeftICVisibility(int visibility) {
		topLeftIC.setVisibility(visibility);
	}

	public void setRightEnable(boolean enable) {
		// When enabled, both the right icon and the right text turn white; when disabled, both
		// take the translucent color, so the state can be seen as well as felt on tap.
		topbar_right.setEnabled(enable);
		if (enable) {
			topRightIC
					.setTextColor(getResources().getColor(io.rong.imkit.R.color.color_white));
			topRightTV
					.setTextColor(getResources().getColor(io.rong.imkit.R.color.color_white));
		} else {
			topRightTV.setTextColor(getResources().getColor(
					R.color.color_7fffffff));
			topRightIC.setTextColor(getResources().getColor(
					R.color.color_7fffffff));
		}
	}

	public void setRightICVisibility(int visibility) {
		topRightIC.setVisibility(visibility);
	}

	public void setRightTVVisibility(int visibility) {
		topRightTV.setVisibility(visibility);
	}

	public void setRightTVClickListener(OnClickListener onClickListener) {
		topRightTV.setOnClickListener(onClickListener);
	}

	public void setTitle(int resID) {
		// The plain title, the scope detail and the new-title block are separate views, so setting
		// one does not hide the others.
		topTitleTV.setVisibility(View.VISIBLE);
		topTitleTV.setText(resID);
	}

	public void setTitle(String title) {
		topTitleTV.setVisibility(View.VISIBLE);
		topTitleTV.setText(title);
	}

	public void setTitleTextColor(int color) {
		topTitleTV.setTextColor(color);
	}

	public String getTitle() {
		// Reads back whatever the title view currently shows, whether it was set here or in the
		// layout XML.
		return topTitleTV.getText().toString();
	}

	public void setNewTitle(String newtitle) {
		// The new-title block is made visible by its title or scope setters; setNewTitleTextColor
		// alone leaves its visibility unchanged.
		topCenterNewView.setVisibility(View.VISIBLE);
		topCenterNewView.setTitle(newtitle);
	}

	public void setNewTitleTextColor(int color) {
		topCenterNewView.setTitleTextColor(color);
	}

	public void setNewScope(String newscope) {
		topCenterNewView.setVisibility(View.VISIBLE);
		topCenterNewView.setScope(newscope);
	}

	public void setNewScope(int newscopeRes) {
		topCenterNewView.setVisibility(View.VISIBLE);
		topCenterNewView.setScope(newscopeRes);
	}

}
