package com.cydetia.view.setting.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.widget.RadioGroup;

import com.cydetia.mobile.android.base.cache.CacheAppData;
import com.cydetia.view.htcd.R;
import com.cydetia.view.main.base.BaseTopActivity;

import java.util.Locale;

/**
 * Chooses the app's language (the system's, Chinese or English): the choice is kept under
 * "language", applied to the app's resources, and the app reopens at the main screen in it.
 */
public class LanguageSwitchActivity extends BaseTopActivity {

	private static final String KEY_LANGUAGE = "language";

	private RadioGroup language_rg;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_language_switch);
	}

	@Override
	protected void findView() {
		topbarView.setLeftImage(R.drawable.button_back);
		topbarView.setTitle(R.string.language_title);
		language_rg = (RadioGroup) findViewById(R.id.language_rg);
		// checked before the listener is set, so showing the kept choice changes nothing
		String language = CacheAppData.read(mContext, KEY_LANGUAGE);
		language_rg.check("zh".equals(language) ? R.id.language_zh_rb
				: "en".equals(language) ? R.id.language_en_rb : R.id.language_system_rb);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		topbarView.setLeftClickListener(this);
		language_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An empty string means follow the system. findView maps any value other than "zh"
				// or "en" to the system option.
				String language = checkedId == R.id.language_zh_rb ? "zh" : checkedId == R.id.language_en_rb ? "en" : "";
				CacheAppData.keep(mContext, KEY_LANGUAGE, language);
				Resources resources = getApplicationContext().getResources();
				// The configuration is copied, so the live one is changed only by
				// updateConfiguration.
				Configuration config = new Configuration(resources.getConfiguration());
				// Resources.getSystem() gives the device locale, not the app's override.
				config.setLocale(language.length() == 0 ? Resources.getSystem().getConfiguration().locale : new Locale(language));
				resources.updateConfiguration(config, resources.getDisplayMetrics());
				// Restarting at the main screen makes screens that already exist load their
				// strings again in the new language.
				mApplication.exitToMainActivity(mContext);
			}
		});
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
}
