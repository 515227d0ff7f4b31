/*
 * Shows the persons who liked a feed as a list. The base activity's hooks lay out the screen,
 * title the top bar with the like count, hook the back button and fill the list from the intent's
 * extras.
 */
package com.cydetia.view.feed.ui;

import android.view.View;
import android.widget.ListView;

import com.cydetia.mobile.esn.model.feed.MActionPerson;
import com.cydetia.view.feed.adapter.PraisePersonListAdapter;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The persons who liked a feed (extras personList and praiseCount; feedID names the feed).
 */
public class PraisePersonListActivity extends BaseTopActivity {

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_praise_person_list);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		// The count is the praiseCount extra, or 0 when absent, and not the size of the list: with
		// praiseCount 12 the title reads the praise-list string followed by " (12)".
		topbarView.setTitle(getString(R.string.title_praise_list) + " (" + getIntent().getIntExtra("praiseCount", 0) + ")");
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processLogic() {
		// A missing personList extra becomes an empty list below, so the adapter is never given
		// null.
		List<MActionPerson> persons = (List<MActionPerson>) getIntent().getSerializableExtra("personList");
		ListView listView = (ListView) findViewById(R.id.praise_lv);
		listView.setAdapter(new PraisePersonListAdapter(mContext, persons != null ? persons : new ArrayList<MActionPerson>()));
	}

	@Override
	protected void onClickEvent(View view) {
		// Only the back button is wired to this activity, and a tap on it closes the screen.
		if (view.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return "PraisePersonList";
	}
}
