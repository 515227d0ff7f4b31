/*
 * Asks the user for a topic and returns it to the caller. The base activity's hooks set up a top
 * bar with back and Done, and Done cleans the typed text and hands it back as the activity result.
 */
package com.cydetia.view.feed.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

/**
 * Asks for a topic. Done returns RESULT_OK and "topicStr", the topic as "#name#", which the
 * composer inserts at the cursor.
 */
public class TopicOptionActivity extends BaseTopActivity {

	private EditText topic_et;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_topic_option);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_topic_option);
		topbarView.setRightTV(getResources().getString(R.string.btn_done));
		topic_et = (EditText) findViewById(R.id.topic_et);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		topbarView.setRightTVClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.topbar_left:
			// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and no
			// topicStr.
			finish();
			break;
		case R.id.topRightTV:
			// a topic is one word between two marks
			String topic = topic_et.getText().toString().replaceAll("[#\\s]", "");
			// Every # and whitespace character has been removed by now, so input "# my tag #"
			// becomes "mytag" and returns "#mytag#". Input made only of marks or spaces is empty
			// here, so a toast is shown and the screen stays open.
			if (StringUtil.isEmpty(topic)) {
				showShortToast(getResources().getString(R.string.tips_no_empty));
				return;
			}
			Intent data = new Intent();
			data.putExtra("topicStr", "#" + topic + "#");
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public String getPageID() {
		return null;
	}
}
