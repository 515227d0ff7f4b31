/*
 * Shows a bottom sheet where the user picks a share platform or one operation (forward, delete,
 * tipoff, refresh, browser, instructions, recommend), returns the choice to the caller as an
 * activity result, and closes without animation. loadLayout reads the flags and the optional menu
 * list from the launching intent. findView uses them to show or hide each operation and shrink the
 * sheet. setListener wires the clicks, and processLogic fills the platform row. Each step reads
 * fields the one before it sets, so they must run in that order.
 */
package com.cydetia.view.share.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetia.mobile.android.tools.ToastUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.CydetiaBaseActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.webview.model.js.JSShowOptMenuParam;
import com.cydetia.view.other.util.PhoneUtil;
import com.cydetia.view.other.widget.RecCircleView;
import com.cydetia.view.share.BaseShare;
import com.cydetia.view.share.PlatForm;
import com.cydetia.view.share.ShareFactory;
import com.cydetia.view.share.ShareManager;

import java.util.Arrays;
import java.util.List;

public class ShareActivity extends CydetiaBaseActivity {
	private RelativeLayout outside;
	private Button share_cancel;
	private RelativeLayout inside;
	private RelativeLayout operate_more;
	private LinearLayout ll_forward;
	private LinearLayout ll_tipoff;
	private LinearLayout ll_delete;
	private LinearLayout ll_refresh;
	private LinearLayout ll_browser;
	private LinearLayout ll_instructions;
	private LinearLayout ll_recommend;

	private JSShowOptMenuParam menuParam;
	private LinearLayout platform_ll;
	private HorizontalScrollView platform_hsv;
	/**
	 * Each flag is copied from an intent extra in loadLayout and is false when the extra is
	 * absent.
	 */
	private boolean canForward;
	private boolean canShare;
	private boolean isMe;
	private boolean canTipoff;
	private boolean canRefresh;
	private boolean canBrowser;
	private boolean canInstructions;
	private boolean canRecommend;
	private String[] optMenus;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_share);
		setSwipeBackEnable(false);

		Intent intent = getIntent();
		// The menuParam extra is optional; without it optMenus stays null and the flags alone
		// decide which operations show.
		menuParam = (JSShowOptMenuParam) intent.getSerializableExtra("menuParam");
		if (null != menuParam) {
			optMenus = menuParam.getOptList();
		}

		canForward = intent.getBooleanExtra("canForward", false);
		canShare = intent.getBooleanExtra("canShare", false);
		isMe = intent.getBooleanExtra("isMe", false);
		canTipoff = intent.getBooleanExtra("canTipoff", false);
		canRefresh = intent.getBooleanExtra("canRefresh", false);
		canBrowser = intent.getBooleanExtra("canBrowser", false);
		canInstructions = intent.getBooleanExtra("canInstructions", false);
		canRecommend = intent.getBooleanExtra("canRecommend", false);
		setCanLog(false);
	}

	@Override
	protected void findView() {
		platform_ll = (LinearLayout) findViewById(R.id.platform_ll);
		platform_hsv = (HorizontalScrollView) findViewById(R.id.platform_hsv);
		outside = (RelativeLayout) findViewById(R.id.outside);
		share_cancel = (Button) findViewById(R.id.share_cancel);

		inside = (RelativeLayout) findViewById(R.id.inside);
		inside.setBackgroundColor(mContext.getResources().getColor(R.color.color_edeef2));
		operate_more = (RelativeLayout) findViewById(R.id.operate_more);
		ll_browser = (LinearLayout) findViewById(R.id.ll_browser);
		ll_forward = (LinearLayout) findViewById(R.id.ll_forward);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_tipoff = (LinearLayout) findViewById(R.id.ll_tipoff);
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		ll_instructions = (LinearLayout) findViewById(R.id.ll_instructions);
		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);

		// The operation row is kept only when tipoff, isMe, forward or refresh is set; browser,
		// instructions or recommend alone do not keep it, and the row is hidden with the sheet
		// shrinking by its 55 dp.
		if (canTipoff || isMe || canForward || canRefresh) {
			ll_forward.setVisibility(this.canForward ? View.VISIBLE : View.GONE);
			ll_delete.setVisibility(this.isMe ? View.VISIBLE : View.GONE);
			ll_refresh.setVisibility(this.canRefresh ? View.VISIBLE : View.GONE);
			ll_browser.setVisibility(canBrowser ? View.VISIBLE : View.GONE);
			ll_instructions.setVisibility(canInstructions ? View.VISIBLE : View.GONE);
			ll_recommend.setVisibility(canRecommend ? View.VISIBLE : View.GONE);
			// Tipoff needs canTipoff, the IsTurnOffReport customization switched off, and isMe
			// false; for example canTipoff and isMe both true show delete but hide tipoff.
			if (canTipoff) {
				if (Configuration.isCustomizationSupport(mContext, R.string.IsTurnOffReport)) {
					ll_tipoff.setVisibility(View.GONE);
				} else {
					ll_tipoff.setVisibility(this.isMe ? View.GONE : View.VISIBLE);
				}
			} else {
				ll_tipoff.setVisibility(View.GONE);
			}
		} else {
			operate_more.setVisibility(View.GONE);
			inside.getLayoutParams().height -= PhoneUtil.dip2px(mContext, 55);
		}

		// A menu list from the page overrides the flags for the six items it can name, each shown
		// only if its menuItem key is present; delete is not among them and still follows isMe
		// alone.
		if (optMenus != null) {
			if (Arrays.asList(optMenus).contains("menuItem:openWithBrowser")) {
				ll_browser.setVisibility(View.VISIBLE);
			} else {
				ll_browser.setVisibility(View.GONE);
			}

			if (Arrays.asList(optMenus).contains("menuItem:forward")) {
				ll_forward.setVisibility(View.VISIBLE);
			} else {
				ll_forward.setVisibility(View.GONE);
			}

			if (Arrays.asList(optMenus).contains("menuItem:refresh")) {
				ll_refresh.setVisibility(View.VISIBLE);
			} else {
				ll_refresh.setVisibility(View.GONE);
			}

			if (Arrays.asList(optMenus).contains("menuItem:tipoff")) {
				ll_tipoff.setVisibility(View.VISIBLE);
			} else {
				ll_tipoff.setVisibility(View.GONE);
			}

			if (Arrays.asList(optMenus).contains("menuItem:instructions")) {
				ll_instructions.setVisibility(View.VISIBLE);
			} else {
				ll_instructions.setVisibility(View.GONE);
			}

			if (Arrays.asList(optMenus).contains("menuItem:recommend")) {
				ll_recommend.setVisibility(View.VISIBLE);
			} else {
				ll_recommend.setVisibility(View.GONE);
			}

			// A shown delete keeps the row. A row already hidden above is not taken off the sheet
			// a second time; otherwise the sheet loses the row's 55 dp.
			if (operate_more.getVisibility() == View.VISIBLE && ll_delete.getVisibility() == View.GONE
					&& ll_browser.getVisibility() == View.GONE && ll_forward.getVisibility() == View.GONE
					&& ll_refresh.getVisibility() == View.GONE
					&& ll_tipoff.getVisibility() == View.GONE && ll_instructions.getVisibility() == View.GONE
					&& ll_recommend.getVisibility() == View.GONE) {
				operate_more.setVisibility(View.GONE);
				inside.getLayoutParams().height -= PhoneUtil.dip2px(mContext, 55);
			}
		}
	}

	@Override
	protected void setListener() {
		// Any touch outside the sheet closes it without setting a result, so the caller receives
		// RESULT_CANCELED; returning true consumes the event.
		outside.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// Zero animations make the sheet vanish at once; every close path in this class
				// repeats this call right after finish.
				overridePendingTransition(0, 0);
				return true;
			}
		});
		ll_browser.setOnClickListener(this);
		ll_forward.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		ll_tipoff.setOnClickListener(this);
		ll_refresh.setOnClickListener(this);
		share_cancel.setOnClickListener(this);
		ll_instructions.setOnClickListener(this);
		ll_recommend.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		// Each operation maps to a ShareUtils code (tipoff 2, delete 3, forward 4, refresh 6,
		// browser 7, instructions 8, recommend 9), which ShareUtils.onActivityResult hands to its
		// listener; cancel sets none, so it arrives as RESULT_CANCELED and is ignored there.
		switch (v.getId()) {
		case R.id.share_cancel: {
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_forward: {
			setResult(ShareUtils.RESULT_TRANFORM);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_browser: {
			setResult(ShareUtils.RESULT_BROWSER);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_refresh: {
			setResult(ShareUtils.RESULT_REFRESH);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_instructions: {
			setResult(ShareUtils.RESULT_INSTRUCTIONS);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_recommend: {
			setResult(ShareUtils.RESULT_RECOMMEND);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_tipoff: {
			setResult(ShareUtils.RESULT_TIPOFF);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		case R.id.ll_delete: {
			setResult(ShareUtils.RESULT_DELETE);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		initPlatForm();
	}

	@SuppressLint("InflateParams")
	private void initPlatForm() {
		String pkgName = mContext.getPackageName();
		LayoutInflater mInflater = getLayoutInflater();

		List<PlatForm> platforms = ShareManager.getPlatforms(mContext, optMenus);
		int platformCount = platforms.size();

		// With no platforms the empty row's 100 dp is taken off the sheet; if the operation row
		// was hidden as well, the sheet ends 155 dp shorter.
		if (platformCount <= 0) {
			inside.getLayoutParams().height -= PhoneUtil.dip2px(mContext, 100);
		}

		for (int i = 0; i < platformCount; i++) {
			final PlatForm platform = platforms.get(i);
			View view = mInflater.inflate(R.layout.view_share_page_item, null);

			RecCircleView rcv = (RecCircleView) view.findViewById(R.id.adapter_shareitem_iv);
			TextView tv = (TextView) view.findViewById(R.id.adapter_shareitem_tv);

			// The platform's icon value is the name of a string resource, looked up by name in
			// this app's package; getIdentifier yields 0 when no such name exists.
			rcv.setText(getResources().getIdentifier(platform.getIcon(), "string", pkgName));
			rcv.setCirclePaintColor(mContext.getResources().getColor(platform.getNormalColor()));

			tv.setText(platform.getTitle());

			final BaseShare share = ShareFactory.getSharePlatform(mContext, platform.getType());
			// Platforms whose app is not installed still appear, but their circle uses the grey
			// color instead of the platform's own.
			if (!share.isInstalled()) {
				rcv.setCirclePaintColor(mContext.getResources().getColor(R.color.color_999999));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An installed platform returns result 1 with its type and the original
					// menuParam when sharing is allowed, or RESULT_FORBIDDEN when not; an
					// uninstalled one only shows a toast with the platform title between two
					// strings and leaves the sheet open.
					if (share.isInstalled()) {
						if (canShare) {
							Intent data = new Intent();
							data.putExtra("platform", platform.getType());
							data.putExtra("menuParam", menuParam);
							setResult(1, data);
						} else {
							setResult(ShareUtils.RESULT_FORBIDDEN);
						}
						finish();
						overridePendingTransition(0, 0);
					} else {
						ToastUtil.showMessage(mContext,
								getResources().getString(R.string.share_uninstalled) + platform.getTitle()
										+ getResources().getString(R.string.share_low_version));
					}
				}
			});

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Each item gets 5 dp on both sides, so neighbouring icons sit 10 dp apart.
			layout.setMargins(PhoneUtil.dip2px(mContext, 5), 0, PhoneUtil.dip2px(mContext, 5), 0);
			layout.gravity = Gravity.CENTER_VERTICAL;
			platform_ll.addView(view, layout);
		}
	}

	@Override
	public String getPageID() {
		// No page id is reported for this sheet.
		return null;
	}
}
