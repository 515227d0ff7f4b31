package com.cydetia.view.setting.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydetia.android.base.util.StringUtil;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;
import com.cydetia.view.main.util.Configuration;
import com.cydetia.view.other.component.webview.ui.WebActivity;
import com.cydetia.view.other.util.IntentUtil;
import com.cydetia.view.other.util.PhoneUtil;

/**
 * <p>
 * 关于
 * </p>
 * 
 */
public class AboutActivity extends BaseTopActivity {

	private TextView business_cooperation;
	private TextView phone;
	private TextView email;

	private TextView community_name;
	private TextView copyRight;
	private View center_line;
	private TextView tv_agreement;
	private TextView tv_disclaimer;
	private TextView contact_me;
	private TextView app_name;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_about);
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.title_about);
	}

	@Override
	protected void findView() {
		center_line = findViewById(R.id.center_line);
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		tv_disclaimer = (TextView)findViewById(R.id.tv_disclaimer);
		app_name = (TextView)findViewById(R.id.app_name);
		email = (TextView)findViewById(R.id.email);
		contact_me = (TextView)findViewById(R.id.contact_me);
		community_name = (TextView)findViewById(R.id.community_name);
		business_cooperation = (TextView)findViewById(R.id.business_cooperation);
		copyRight = (TextView)findViewById(R.id.copyRight);
		phone = (TextView)findViewById(R.id.phone);
		// When the about customization switch is unsupported, the email, contact, community and
		// business rows are all removed from layout.
		if (!Configuration.isCustomizationSupport(mContext, R.string.about_switch)) {
			email.setVisibility(View.GONE);
			contact_me.setVisibility(View.GONE);
			community_name.setVisibility(View.GONE);
			business_cooperation.setVisibility(View.GONE);
		}
		// The separator and the disclaimer start hidden, and processLogic never shows them again,
		// although a click listener is still set on the disclaimer.
		center_line.setVisibility(View.GONE);//协议、免责声明
		tv_disclaimer.setVisibility(View.GONE);//免责声明默认为不可见

	}

	@Override
	protected void setListener() {
		// Needs findView to have run first, because the listeners attach to the fields it fills;
		// the activity itself is the listener, and onClickEvent dispatches by view id.
		email.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_disclaimer.setOnClickListener(this);
		topbarView.setLeftClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
			case R.id.topbar_left:
				finish();
				break;
			case R.id.email:
				// The recipient comes from the company_email string resource; the last argument is
				// passed as an empty string.
				IntentUtil.mailToSomeOne(mContext, getResources().getString(R.string.btn_email_choose), getString(R.string.company_email),
						getResources().getString(R.string.btn_advice_feedback), "");
				break;
			case R.id.tv_agreement:
				// The agreement and disclaimer links use the same extras keys and category 15, and
				// differ only in the title and the path resource passed to
				// Configuration.getWebUrl.
				Intent agreementIntent = new Intent(mContext, WebActivity.class);
				agreementIntent.putExtra("category", 15);
				agreementIntent.putExtra("title", mContext.getResources().getString(R.string.btn_services_agreement));
				agreementIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.services_agreement_path));
				startActivity(agreementIntent);
				break;
			case R.id.tv_disclaimer:
				Intent disclaimerIntent = new Intent(mContext, WebActivity.class);
				disclaimerIntent.putExtra("category", 15);
				disclaimerIntent.putExtra("title", mContext.getResources().getString(R.string.btn_disclaimer));
				disclaimerIntent.putExtra("web_url", Configuration.getWebUrl(mContext, R.string.disclaimer_path));
				startActivity(disclaimerIntent);
				break;

			default:
				break;
		}
	}

	@Override
	protected void processLogic() {
		if (Configuration.isCustomization(mContext)) {
			copyRight.setVisibility(View.INVISIBLE);
		}
		// The app code is read again for each check; codes 140 and 132 both hide the agreement
		// link, and 140 also shows the phone row.
		if ("140".equals(Configuration.getAppCode(mContext, R.string.app_code))) {
			phone.setVisibility(View.VISIBLE);
			tv_agreement.setVisibility(View.GONE);
		}
		if ("132".equals(Configuration.getAppCode(mContext, R.string.app_code))) {
			tv_agreement.setVisibility(View.GONE);
		}
		// For code 123, or when no version string is available, only the app name is shown.
		// Otherwise the version is appended with no separator, so a name plus "2.1" becomes
		// "name2.1".
		if (!StringUtil.isEmpty(PhoneUtil.getCurrentVersion(mContext))) {
			String appName;
			if ("123".equals(Configuration.getAppCode(mContext, R.string.app_code))) {
				appName = getResources().getString(R.string.app_name);
			}
			else {
				appName = getResources().getString(R.string.app_name) + PhoneUtil.getCurrentVersion(mContext);
			}
			app_name.setText(appName);
		}
		else {
			app_name.setText(getResources().getString(R.string.app_name));
		}
	}

	@Override
	public String getPageID() {
		// A fixed page identifier returned to the base class.
		return "About";
	}
}
