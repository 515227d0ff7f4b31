package com.cydetia.view.me.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.cydetia.view.htcd.R;

/**
 * The WANGZ card: the standard card with a row of badges.
 */
public class PersonMessageViewWangzi extends PersonMessageView {

	public PersonMessageViewWangzi(Context context) {
		super(context);
		// Like the ALS card, person_extra exists only once super's constructor has run.
		addExtra(R.layout.view_person_message_wangzi);
	}

	public LinearLayout getBadgesView() {
		return (LinearLayout) findViewById(R.id.person_badges);
	}
}
