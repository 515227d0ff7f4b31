/*
 * Runs a two-step pattern setup around firstPattern. The first valid drawing is stored and the
 * user is asked to draw it again. A matching second drawing is sent to the server by save, and a
 * different one sends the user back to the first step. While the request runs, input is off;
 * onHandleFinal then returns the screen to its first step, and a successful save also closes it.
 */
package com.cydetia.view.setting.ui;

import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.mobile.android.framework.handler.def.DefaultDataCallbackHandler;
import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.login.view.LockPatternView;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.service.ServiceFactory;
import com.cydetia.view.other.cache.DJCacheUtil;

import java.util.List;

/**
 * Sets the unlock pattern: the same pattern of at least 4 dots drawn twice is sent to the server;
 * once it is accepted the lock is on for this person (lockPattern 1, lock key set) and the screen
 * closes.
 */
public class LockSetupActivity extends BaseTopActivity implements LockPatternView.OnPatternListener {

	private TextView lock_setup_prompt;
	private LockPatternView lockPatternView;
	/** The first drawing, waiting for its confirmation; null before it. */
	private String firstPattern;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_lock_setup);
		setSwipeBackEnable(false);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.lock_setup_title);
		lock_setup_prompt = (TextView) findViewById(R.id.lock_setup_prompt);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_setup_pattern);
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		lockPatternView.setOnPatternListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.topbar_left) {
			finish();
		}
	}

	@Override
	public String getPageID() {
		return null;
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A pattern shorter than four cells is rejected in either step. firstPattern is left as it
		// is, so a short confirmation still waits for a drawing that matches the first one.
		if (pattern.size() < 4) {
			showWrong(R.string.lock_setup_short);
			return;
		}
		// Turning the cells into a string lets the two drawings be compared with equals and sent
		// to the server as they are.
		String drawn = LockPatternView.patternToPatternString(pattern);
		if (firstPattern == null) {
			firstPattern = drawn;
			// The grid is cleared at once, not after the delay that showWrong uses, so the
			// confirmation starts on an empty grid.
			lockPatternView.clearPattern();
			lock_setup_prompt.setText(R.string.lock_setup_again);
		} else if (!firstPattern.equals(drawn)) {
			// A mismatch drops the first drawing, so the next valid drawing counts as a new first
			// one.
			firstPattern = null;
			showWrong(R.string.lock_setup_differ);
		} else {
			save(drawn);
		}
	}

	/**
	 * Shows the prompt and puts the pattern in its wrong display mode, then clears the grid after
	 * 1000 ms, so the rejected drawing stays visible for a second.
	 */
	private void showWrong(int prompt) {
		lock_setup_prompt.setText(prompt);
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		lockPatternView.postDelayed(new Runnable() {
			@Override
			public void run() {
				lockPatternView.clearPattern();
			}
		}, 1000);
	}

	private void save(String pattern) {
		final String personID = DJCacheUtil.readPersonID();
		// Input stays off until onHandleFinal turns it back on, so no new drawing can be detected
		// while the request is pending.
		lockPatternView.disableInput();
		progressShow(getString(R.string.processing_waiting), false);
		ServiceFactory.getLoginService(mContext).setGestureCode(personID, pattern,
				new DefaultDataCallbackHandler<Void, Void, MReturnData>(errorHandler) {
					@Override
					public void onSuccess(MReturnData result) {
						if (result != null && result.isSuccess()) {
							// the same keys the log-in keeps from the server's gesture status
							CacheAppData.keepInt(mContext, StringUtil.makeupStringWithUnderline(personID, "lockPattern"), 1);
							// With both keys set, the lock counts as on for this person.
							CacheAppData.keepBoolean(mContext, personID + "_lock_key", true);
							ToastUtil.showMessage(mContext, getString(R.string.lock_setup_done));
							finish();
						} else {
							ToastUtil.showMessage(mContext, getString(R.string.prompt_failure));
						}
					}

					@Override
					public void onHandleFinal() {
						super.onHandleFinal();
						// After a failed save, this lets the user draw a new pattern from the very
						// first step.
						firstPattern = null;
						lockPatternView.clearPattern();
						lockPatternView.enableInput();
						lock_setup_prompt.setText(R.string.lock_setup_draw);
					}
				});
	}
}
