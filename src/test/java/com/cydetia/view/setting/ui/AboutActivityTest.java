/*
 * One Robolectric test builds the About screen with no server and checks the title reads the app
 * name followed by "1.0.0" and the disclaimer is hidden. It also checks that the mail row opens a
 * chooser around a SENDTO mailto intent and that the agreement link opens WebActivity on the
 * service agreement address.
 */
package com.cydetia.view.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydetia.view.htcd.R;
import com.cydetia.view.other.component.webview.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About: the app's name and version, the mail row and the service agreement. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsNameAndVersionAndOpensMailAndAgreement() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(about.getString(R.string.app_name) + "1.0.0",
				((TextView) about.findViewById(R.id.app_name)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.tv_disclaimer).getVisibility());
		// Starts made while the screen was set up are cleared, so the next read is the one from
		// the mail click.
		shadowOf(about).clearNextStartedActivities();

		about.findViewById(R.id.email).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + about.getString(R.string.company_email), mail.getDataString());

		about.findViewById(R.id.tv_agreement).performClick();
		Intent agreement = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
		// The category and the address on the local test server are both passed as extras to the
		// web screen.
		assertEquals(15, agreement.getIntExtra("category", 0));
		assertEquals("http://localhost:18765/agreement/services", agreement.getStringExtra("web_url"));
	}
}
