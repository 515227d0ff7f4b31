/*
 * Exercises two showAlert overloads of DJDialogUtil on a plain Robolectric Activity. One is the
 * input prompt, whose listeners get the button index and the typed text; the other is the confirm
 * dialog, which takes platform DialogInterface listeners. The listeners append "name:which:input"
 * or "name:which" to the shared calls list, so a single string comparison checks both the order
 * and the arguments.
 */
package com.cydetia.view.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetia.view.htcd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** DJDialogUtil's input prompt and confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class DJDialogUtilTest {

	private Activity activity;
	/**
	 * JUnit creates a new instance per test, so entries never carry over between tests.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private DJDialogUtil.OnClickListener inputListener(final String name) {
		return new DJDialogUtil.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, String input) {
				calls.add(name + ":" + which + ":" + input);
			}
		};
	}

	@Test
	public void inputPromptTakesOnlyNonBlankTextAndHandsItOnTrimmed() {
		// This is the input overload with a title and both buttons; the next test's shorter call
		// passes a null title and no negative button.
		Dialog dialog = DJDialogUtil.showAlert(activity, "Password", "Enter it", "Cancel", inputListener("neg"), "OK",
				inputListener("pos"), true, true);
		assertTrue(dialog.isShowing());
		assertEquals("Password", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		EditText field = (EditText) dialog.findViewById(R.id.dialog_message);
		assertEquals("Enter it", field.getHint().toString());
		View ok = dialog.findViewById(R.id.button_pos);

		// OK starts disabled and stays so for whitespace only; "  s3cret " enables it and reaches
		// the listener as "s3cret".
		assertFalse(ok.isEnabled());
		field.setText("   ");
		assertFalse(ok.isEnabled());
		field.setText("  s3cret ");
		assertTrue(ok.isEnabled());
		ok.performClick();
		dialog.findViewById(R.id.button_neg).performClick();
		// Both buttons report which as 0 and both hand on the trimmed text, the negative one
		// included.
		assertEquals("[pos:0:s3cret, neg:0:s3cret]", calls.toString());
		// The buttons leave closing to the listener.
		assertTrue(dialog.isShowing());

		// Clearing the field disables OK again, so the button state follows every edit, not just
		// the first non-blank one.
		field.setText("");
		assertFalse(ok.isEnabled());
	}

	@Test
	public void inputPromptWithoutTitleOrNegativeHidesThem() {
		// A null title and a null negative label hide their views, and in this call the dialog_iv
		// image is hidden as well.
		Dialog dialog = DJDialogUtil.showAlert(activity, "hint", null, null, "OK", inputListener("pos"), false);
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.button_neg).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_iv).getVisibility());
	}

	@Test
	public void confirmDialogCallsTheChosenListener() {
		final DialogInterface[] seen = new DialogInterface[1];
		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				seen[0] = dialog;
				calls.add("yes:" + which);
			}
		};
		DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calls.add("no:" + which);
			}
		};
		Dialog dialog = DJDialogUtil.showAlert(activity, "Delete", "Delete this post?", "No", no, "Yes", yes, true);
		assertEquals("Delete this post?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertNull(seen[0]);
		dialog.findViewById(R.id.button_pos).performClick();
		// The positive listener receives the very dialog that showAlert returned, so it can
		// dismiss it directly.
		assertSame(dialog, seen[0]);
		dialog.findViewById(R.id.button_neg).performClick();
		// Each button reports which as 0 here too, in click order.
		assertEquals("[yes:0, no:0]", calls.toString());
	}
}
