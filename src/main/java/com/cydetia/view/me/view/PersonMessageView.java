package com.cydetia.view.me.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.main.callback.IRefreshView;
import com.cydetia.view.other.component.skin.ThemeEngine;
import com.cydetia.view.other.widget.CircleWithCirqueImageView;
import com.cydetia.view.other.widget.IconView;

/**
 * The standard card at the top of the "me" page: background, avatar (person_userhead), name, sex,
 * level, introduction, score bar and edit button. The other card styles add their extras below.
 */
public class PersonMessageView extends RelativeLayout implements IRefreshView {

	public PersonMessageView(Context context) {
		super(context);
		// The card's views are children of this layout from here on; each getter looks its view up
		// again and returns null when the layout lacks the ID.
		View.inflate(context, R.layout.view_person_message, this);
	}

	/** Adds a style's own views under the card. */
	protected void addExtra(int layoutRes) {
		// The views go into person_extra inside this card, so the subclasses' getters reach them
		// with findViewById on the card itself.
		View.inflate(getContext(), layoutRes, (LinearLayout) findViewById(R.id.person_extra));
	}

	public TextView getNameView() {
		return (TextView) findViewById(R.id.person_name);
	}

	public TextView getDescView() {
		return (TextView) findViewById(R.id.person_desc);
	}

	public CircleWithCirqueImageView getHeadView() {
		return (CircleWithCirqueImageView) findViewById(R.id.person_userhead);
	}

	public ImageView getBgView() {
		return (ImageView) findViewById(R.id.person_bg);
	}

	public IconView getSexView() {
		return (IconView) findViewById(R.id.person_sex);
	}

	public ImageView getIvSexView() {
		return (ImageView) findViewById(R.id.person_iv_sex);
	}

	public View getEditButton() {
		return findViewById(R.id.person_edit);
	}

	public TextView getLevelView() {
		return (TextView) findViewById(R.id.person_level);
	}

	public IntegralView getIntegralView() {
		return (IntegralView) findViewById(R.id.person_integral);
	}

	@Override
	public void refreshView() {
		// The background follows the theme's titleColor; a later theme change shows only when
		// refreshView is called again.
		getBgView().setBackgroundColor(ThemeEngine.getInstance().getColor("titleColor", R.color.topbar_blue));
	}
}
