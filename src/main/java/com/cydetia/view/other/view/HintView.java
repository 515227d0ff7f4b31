/*
 * Shows one of three states in place of a list, in a view built in code by init: a ProgressBar, an
 * IconView glyph and a TextView, stacked and centred. setState chooses which children show and
 * what they say, and the view starts in the empty state. The click listener set in init acts only
 * in the error state, calling the ReloadListener when one is set. setBlankIconAndText changes what
 * the empty state shows.
 */
package com.cydetia.view.other.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.listener.ReloadListener;
import com.cydetia.view.other.widget.IconView;

/**
 * The hint shown in place of a list: empty (state 1), failed to load (state 2, a tap asks the
 * ReloadListener to load again) or loading (state 3).
 */
public class HintView extends LinearLayout {

	public static final int STATE_EMPTY = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_LOADING = 3;

	private IconView hintIcon;
	private TextView hintText;
	private ProgressBar hintProgress;
	private ReloadListener reloadListener;
	/**
	 * The value last passed to setState; the click listener reads it, so a tap reloads only while
	 * it is STATE_ERROR.
	 */
	private int state;
	/**
	 * Kept so that setState(STATE_EMPTY) can show the custom glyph and text again after an error
	 * or loading state.
	 */
	private int emptyIcon = R.string.icon_feed_empty;
	private String emptyText;

	public HintView(Context context) {
		super(context);
		init(context);
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int grey = getResources().getColor(R.color.color_999999);
		hintProgress = new ProgressBar(context);
		addView(hintProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		hintIcon = new IconView(context);
		hintIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
		hintIcon.setTextColor(grey);
		addView(hintIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		hintText = new TextView(context);
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hintText.setTextColor(grey);
		hintText.setGravity(Gravity.CENTER);
		addView(hintText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Must be set before showEmptyMessage below, which puts this text on screen.
		emptyText = context.getString(R.string.tips_no_data);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == STATE_ERROR && reloadListener != null) {
					reloadListener.reloadData();
				}
			}
		});
		// Starts every instance in the empty state, with the progress bar hidden.
		showEmptyMessage();
	}

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	/** The glyph (an icon_* string) and text that the empty state shows. */
	public void setBlankIconAndText(int iconStr, String text) {
		emptyIcon = iconStr;
		emptyText = text;
		// Only a current empty state is redrawn at once; otherwise the new values show at the next
		// setState(STATE_EMPTY).
		if (state == STATE_EMPTY) {
			showEmptyMessage();
		}
	}

	public void showEmptyMessage() {
		setState(STATE_EMPTY);
	}

	/** 1 empty, 2 failed (tap to reload), 3 loading. */
	public void setState(int state) {
		this.state = state;
		// Loading shows the spinner in place of the glyph; any other state hides the spinner and
		// shows the glyph.
		hintProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		hintIcon.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		if (state == STATE_EMPTY) {
			hintIcon.setText(emptyIcon);
			hintText.setText(emptyText);
		} else if (state == STATE_ERROR) {
			hintIcon.setText(R.string.icon_exclamatory);
			hintText.setText(R.string.tips_get_failed_retry);
		} else {
			// The glyph keeps its old text here, but for STATE_LOADING it was hidden above, so
			// only the caption changes.
			hintText.setText(R.string.processing_loading);
		}
	}
}
