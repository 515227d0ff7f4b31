/*
 * Extends the standard person card by inflating the ALS extra layout into its extra area, and
 * exposes the edit area, the crown image and the three score texts from that layout. The getters
 * find views by ID, so they work only after the constructor has added the layout.
 */
package com.cydetia.view.me.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

/**
 * The ALS card: the standard card with the edit area (rl_edit), the crown and three scores.
 */
public class PersonMessageViewAlashan extends PersonMessageView {

	public PersonMessageViewAlashan(Context context) {
		super(context);
		addExtra(R.layout.view_person_message_alashan);
	}

	public View getEditView() {
		return findViewById(R.id.rl_edit);
	}

	public ImageView getPersonLevelView() {
		return (ImageView) findViewById(R.id.person_level_iv);
	}

	public TextView getFundsIntegralView() {
		return (TextView) findViewById(R.id.person_funds);
	}

	public TextView getJoinActivityIntegralView() {
		return (TextView) findViewById(R.id.person_join);
	}

	public TextView getGrowIntegralView() {
		return (TextView) findViewById(R.id.person_grow);
	}
}
