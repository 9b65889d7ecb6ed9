/*
 * Checks the captcha dialog that CaptchaHelper.show opens. Each test starts from a freshly shown
 * dialog whose callback records every answer as a "code:token" string in results. A typed code
 * comes back trimmed with code 1; an empty submit keeps the dialog open, and the negative button
 * answers 2 with a null token.
 */
package cn.uc.gamesdk.core.account.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.uc.gamesdk.core.event.LoginType;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CaptchaHelperTest {

	private final List<String> results = new ArrayList<String>();
	private AlertDialog dialog;

	@Before
	public void setUp() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The context is set before show, which is given the activity to build the dialog on.
		SdkGlobals.context = activity.getApplicationContext();
		CaptchaHelper.show(LoginType.Login, activity, "user1", new Callback<String>() {
			@Override
			public void callback(Integer code, String token) {
				results.add(code + ":" + token);
			}
		});
		// The latest dialog is the one show has just opened.
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void typedCodeIsHandedBackWithCode1() {
		// Surrounding spaces are trimmed, so " a1b2 " comes back as a1b2.
		findEditText(dialog.getWindow().getDecorView()).setText(" a1b2 ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[1:a1b2]", results.toString());
	}

	@Test
	public void emptyCodeKeepsDialogAndCancelAnswers2() {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The looper is idled so the cancel answer has arrived before results is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("[2:null]", results.toString());
	}

	/**
	 * Returns the view itself if it is an EditText, otherwise the first EditText found depth-first
	 * among its children; null when there is none.
	 */
	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
