/*
 * Exercises the own-account login window through the UCLoginLayoutCtrl that the registry builds
 * for view type 60, against a local server wired in by setUp. One test checks that a saved history
 * account is prefilled with its password masked, and that submitting sends the saved password. It
 * then checks that a tap on the password field discards that password. The other test checks that
 * an empty account, an account with a space or a short password is refused by toast, with no
 * ucid.user.login request. setUp also clears SdkGlobals.lastAccount, so each test starts without a
 * last account.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.net.HostConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UCLoginLayoutCtrlTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		HostConfig.setHost("ucid", server.getUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		CoreDispatcher.getInstance().register(activity.getApplicationContext(), CoreDispatcher.MVE, null, null);
		SdkGlobals.lastAccount = null;
	}

	@After
	public void tearDown() {
		AccountWidgetRegistry.clear();
		server.stop();
	}

	/** The own-account window as the SDK view shows it (work type 5, view type 60). */
	private UCLoginLayoutCtrl showWindow() {
		// Idling the main looper after show() runs anything show() posted, so the layout is on
		// screen before the test reads it.
		UCLoginLayoutCtrl ctrl = (UCLoginLayoutCtrl) AccountWidgetRegistry.getWidget(60, activity);
		ctrl.show();
		shadowOf(Looper.getMainLooper()).idle();
		return ctrl;
	}

	@Test
	public void savedAccountIsShownMaskedAndSentAsSaved() throws Exception {
		AccountRecord saved = new AccountRecord();
		saved.setAccount("alice");
		saved.setPassword("SAVED-PW");
		saved.setLoginTime(1000);
		ConfigManager.getUcidHistoryTable().insert(saved);

		UCLoginLayoutCtrl ctrl = showWindow();
		LoginLayout layout = (LoginLayout) ctrl.widget;
		assertTrue(layout.isShown());
		assertEquals("alice", layout.getAccountText());
		// The field shows ten asterisks no matter how long the saved password is; SAVED-PW has
		// eight characters.
		assertEquals("**********", layout.getPasswordText());

		// The request below still carries "alice", so the spaces around the account are trimmed on
		// the way to the request.
		layout.getAccountInputView().getEditText().setText(" alice ");
		layout.getSubmitButton().performClick();
		// Polls up to 200 rounds of 20 ms, about 4 seconds, idling the main looper each time until
		// a toast appears.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// no such account on the server: its answer comes back as a toast
		assertEquals("账号或密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		JSONObject sent = server.received("ucid.user.login").get(0);
		assertEquals("alice", sent.getString("account"));
		// The masked text is not what is sent; the request carries the stored password.
		assertEquals("SAVED-PW", sent.getString("password"));

		// a tap on the masked field drops the saved password; what is typed then counts
		layout.getPasswordInputView().getEditText().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", layout.getPasswordText());
		layout.getPasswordInputView().getEditText().setText("secret1");
		// getPassword now returns the typed text, since the tap dropped the saved password.
		assertEquals("secret1", ctrl.getPassword());
	}

	@Test
	public void invalidInputIsRefusedBeforeAnyRequest() {
		LoginLayout layout = (LoginLayout) showWindow().widget;
		// Each case holds the account, the password and the expected toast: an empty account, an
		// account with a space, and a five-character password.
		String[][] cases = { { "", "secret1", "请输入用户名" }, { "al ice", "secret1", "用户名不能包含空格" },
				{ "alice", "abc12", "密码要求6~20位之间" } };
		for (String[] c : cases) {
			layout.getAccountInputView().getEditText().setText(c[0]);
			layout.getPasswordInputView().getEditText().setText(c[1]);
			layout.getSubmitButton().performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(server.received("ucid.user.login").isEmpty());
	}
}
