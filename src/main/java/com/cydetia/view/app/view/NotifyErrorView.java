/*
 * Builds in code a vertical, centred stack of a grey failure message and a retry button. Every
 * constructor goes through init, so the view looks the same whether inflated from XML or created
 * directly. The button forwards its clicks to whichever listener was set last.
 */
package com.cydetia.view.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

/**
 * The failed state of a page: a message and a try-again button (button_try_again) that tells the
 * OnRetryClickListener.
 */
public class NotifyErrorView extends LinearLayout {

	/** Told when the user asks to load again. */
	public interface OnRetryClickListener {
		void onRetry();
	}

	private OnRetryClickListener onRetryListener;

	public NotifyErrorView(Context context) {
		super(context);
		init(context);
	}

	public NotifyErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NotifyErrorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TextView message = new TextView(context);
		message.setText(R.string.tips_get_failed);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		message.setTextColor(getResources().getColor(R.color.color_999999));
		addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		Button retry = new Button(context);
		// The fixed ID lets a host find the button through R.id.button_try_again.
		retry.setId(R.id.button_try_again);
		retry.setText(R.string.btn_try_again);
		retry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set, or after it is set to null, are ignored.
				if (onRetryListener != null) {
					onRetryListener.onRetry();
				}
			}
		});
		addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRetryListener(OnRetryClickListener onRetryListener) {
		this.onRetryListener = onRetryListener;
	}
}
