/*
 * Drives the SDK's own-account login paths through a GameHost: each test sets server state, stored
 * prefs or history, calls Commands.Login or LoginGuest, then waits for the answers the game hears
 * and counts the requests the host's server received. setUp registers player1 and turns phone and
 * SMS-code login off before init, so every test starts from an initialised SDK on the own-account
 * path. Comparing the count of ucid.user.login requests before and after a Login is how the tests
 * tell an automatic login from a window opened without asking the server. tearDown stops the host
 * so nothing carries into the next test.
 */
package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginTest;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.core.widget.view.InputField;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;

import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.GameHost;

/** Own-account logins from the game's Login: stored password, the window, the game's own account, password change. */
@RunWith(RobolectricTestRunner.class)
public class OwnAccountLoginTest {

	/**
	 * Made fresh for each test; the server, the answers list and the shown views are all reached
	 * through it.
	 */
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		host.server.login.addAccount("player1", "secret1");
		// The remind and force counts apply to accounts with a random password; the tests at the
		// end exercise them.
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0)
				.put("randomPasswdUpdate", new JSONObject().put("remind", 2).put("force", 3));
		// init runs after the config is filled, so the SDK starts with these switches already set.
		host.init(null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Logs in once as the login window does, saving the password */
	private void manualLogin() {
		manualLogin("player1", "secret1");
	}

	private void manualLogin(String account, String password) {
		// Each call adds one ucid.user.login request, which the later counts include: after one
		// manualLogin, an automatic Login makes the total 2.
		host.login(account, password);
	}

	/** The player closes the login window: the game hears -600 */
	private void back() throws Exception {
		// Cleared first so the await can only be met by the answer this key press causes, not an
		// earlier -600.
		host.answers.clear();
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.await("Login -600");
	}

	private boolean windowShown() throws Exception {
		// The result is false if the window never shows; callers assert on it.
		return host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(LoginLayout.class) != null;
			}
		});
	}

	@Test
	public void storedPasswordLogsInWithoutAWindow() throws Exception {
		manualLogin();
		// The password stored by manualLogin lets this Login answer 0 with no window; it is the
		// second ucid.user.login request.
		host.call(Commands.Login, null);
		assertEquals("Login 0 ", host.await("Login 0"));
		host.await("Login -600");
		assertEquals(2, host.server.received("ucid.user.login").size());
		assertNull(host.findShown(LoginLayout.class));
		assertEquals("player1", SdkGlobals.loginAccount);
	}

	@Test
	public void autoLoginFailureOpensTheWindowAndListedCodesForceIt() throws Exception {
		manualLogin();
		// Code 50 fails only the automatic login: the window opens with the server's message as a
		// toast, and manual login is not forced.
		host.server.failService("ucid.user.login", 50);
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertFalse(SdkPrefs.isManualLogin());
		back();

		// Code 13 behaves differently: the SDK shows its own toast and marks manual login, which
		// is why the next Login skips the server.
		host.server.failService("ucid.user.login", 13);
		host.call(Commands.Login, null);
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "您登录过于频繁，请重新登录！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("您登录过于频繁，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(SdkPrefs.isManualLogin());
		assertTrue(windowShown());
		// forced: the next Login opens the window without asking the server
		back();
		// Counting before and after proves the forced Login sent no request.
		int sent = host.server.received("ucid.user.login").size();
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals(sent, host.server.received("ucid.user.login").size());
	}

	@Test
	public void guestLoginIsTheGamesOwnAccountCheckedByTheGameThenBound() throws Exception {
		// The game side accepts hero7 with pw7, so the SDK verifies the game's sid through
		// ucid.bind.verify and ends up logged in as the ucid the server holds for that game
		// account.
		host.gameAccounts.put("hero7", "pw7");
		Bundle guest = new Bundle();
		guest.putString("gameAccount", "hero7");
		guest.putString("password", "pw7");
		host.call(Commands.LoginGuest, guest);
		host.await("LoginGuest 0");
		assertEquals("game-sid-hero7", host.server.received("ucid.bind.verify").get(0).getString("sid"));
		assertEquals(host.server.login.find("game:game-sid-hero7").ucid, host.server.login.live(SdkGlobals.sid).ucid);
	}

	@Test
	public void guestLoginTheGameRefusesIsAFailureAndBindsNothing() throws Exception {
		// nobody is not in gameAccounts, so the game refuses it: the answer is -2, nothing reaches
		// ucid.bind.verify and no login is set.
		Bundle guest = new Bundle();
		guest.putString("gameAccount", "nobody");
		host.call(Commands.LoginGuest, guest);
		assertEquals("LoginGuest -2 账号或密码错误，请重新输入", host.await("LoginGuest -2"));
		assertTrue(host.server.received("ucid.bind.verify").isEmpty());
		assertFalse(SdkGlobals.isLoggedIn);
	}

	@Test
	public void closedBetaCodePageLogsInWithTheRightCodeOnly() throws Exception {
		manualLogin();
		// With alphaTest on, Login opens the code page instead of answering; verifyAlphaCode is
		// then called as the page's script would call it.
		host.server.login.alphaTest = true;
		host.server.own.alphaCodes.add("beta-42");
		host.call(Commands.Login, null);
		WebView page = host.waitForPage();
		assertEquals("http://127.0.0.1:18080/page/alpha_code", shadowOf(page).getLastLoadedUrl());

		// A wrong code only returns a message and the game hears no Login answer; the right code
		// answers 0 and closes the page.
		assertEquals("内测码无效", host.exec(page, "CommonService", "verifyAlphaCode", "{\"alphaCode\":\"beta-41\"}").getString("msg"));
		assertFalse(host.answers.toString(), host.answers.toString().contains("Login"));
		host.exec(page, "CommonService", "verifyAlphaCode", "{\"alphaCode\":\"beta-42\"}");
		host.await("Login 0");
		assertNull(host.findShown(WebView.class));
	}

	@Test
	public void serverNotOpenPageOpensAndNobodyIsLoggedIn() throws Exception {
		manualLogin();
		// With serverOpen false, the automatic login opens the not-open page and never answers
		// success.
		host.server.login.serverOpen = false;
		host.call(Commands.Login, null);
		assertEquals("http://127.0.0.1:18080/page/game_not_open", shadowOf(host.waitForPage()).getLastLoadedUrl());
		assertFalse(SdkGlobals.isLoggedIn);
		assertFalse(host.answers.toString(), host.answers.toString().contains("Login 0"));
	}

	@Test
	public void closedBetaLoginFromTheWindowExpiresItsStoredLoginAfter90Days() throws Exception {
		manualLogin();
		// Forcing manual login makes Login open the window, so typeLogin has somewhere to type.
		SdkPrefs.setManualLoginForced(true);
		host.server.login.alphaTest = true;
		host.call(Commands.Login, null);
		host.typeLogin("player1", "secret1");
		host.waitForPage();
		assertTrue(SdkGlobals.isAlphaTest);
		assertFalse(SdkPrefs.isManualLogin());

		// the closed-beta account's stored login lasts 90 days, then the window asks again
		AccountRecord stored = ConfigManager.getUcidHistoryTable().find("player1");
		// 91 days back is past the 90-day limit: 91 × 24 × 3600 × 1000 = 7,862,400,000 ms, which
		// only fits because the first factor is a long.
		stored.setLoginTime(System.currentTimeMillis() - 91L * 24 * 3600 * 1000);
		ConfigManager.getUcidHistoryTable().update(stored);
		int sent = host.server.received("ucid.user.login").size();
		// The aged record makes Login open the window without sending a request.
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals(sent, host.server.received("ucid.user.login").size());
	}

	@Test
	public void accountFlaggedForCaptchaAfterWrongPasswordsGetsTheWindow() throws Exception {
		manualLogin();
		AliyunRequest wrong = new AliyunRequest();
		wrong.setAccount("player1");
		wrong.setPassword("wrong");
		// Each wrong password returns 101; after three of them player1 is flagged for captcha, and
		// a flagged account skips the automatic login.
		for (int i = 0; i < 3; i++) {
			assertEquals(101, LoginManager.login(wrong).getCode());
		}
		assertTrue(LoginManager.isNeedCaptcha("player1"));
		int sent = host.server.received("ucid.user.login").size();
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals(sent, host.server.received("ucid.user.login").size());

		// the window asks for the code first; a key the server no longer holds is renewed once
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RsaCipher.setKey(Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		host.findShown(LoginLayout.class).getPasswordInputView().getEditText().performClick();
		host.typeLogin("player1", "secret1");
		host.idle();
		AlertDialog captcha = null;
		// The captcha dialog is the showing dialog that holds an EditText; if several match, the
		// last one is used.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && editText(shown.getWindow().getDecorView()) != null) {
				captcha = (AlertDialog) shown;
			}
		}
		editText(captcha.getWindow().getDecorView()).setText("k7q");
		captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.await("Login 0");
		// sent + 2 means two requests came from this submit, and the second of them, at index sent
		// + 1, carries the typed code.
		assertEquals(sent + 2, host.server.received("ucid.user.login").size());
		assertEquals("k7q", host.server.received("ucid.user.login").get(sent + 1).getString("captcha"));
	}

	@Test
	public void refusedPhoneTicketOpensThePhoneWindow() throws Exception {
		// The switch and the database are set up directly because these LoginManager calls run
		// outside any Login command.
		SwitchStore.putInt("smsCodeSwitch", 1);
		host.createDatabase();
		assertTrue(LoginManager.sendSmsCode("13800138000", null).isSuccess());
		AliyunRequest sms = new AliyunRequest();
		sms.setAccountType(3);
		sms.setAccount("13800138000");
		sms.setSmsCode(host.server.phone.sentCode("13800138000"));
		assertTrue(LoginManager.login(sms).isSuccess());
		// The stored ticket is refused with 140, so after one ticketLogin request the Login shows
		// the phone window (RegisterLayout) instead of the login window.
		host.server.failService("ucid.user.ticketLogin", 140);
		host.call(Commands.Login, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(RegisterLayout.class) != null;
			}
		}));
		assertEquals(1, host.server.received("ucid.user.ticketLogin").size());
		assertNull(host.findShown(LoginLayout.class));
	}

	@Test
	public void historyDropdownSelectsAndDeletesStoredAccounts() throws Exception {
		manualLogin();
		host.server.login.addAccount("player2", "secret2");
		manualLogin("player2", "secret2");
		SdkPrefs.setManualLoginForced(true);
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		LoginLayout window = host.findShown(LoginLayout.class);
		InputField accountRow = window.getAccountInputView();
		// The dropdown is the account row's last child; it shows while more than one account is
		// stored.
		View dropdown = accountRow.getChildAt(accountRow.getChildCount() - 1);
		assertTrue(dropdown.isShown());

		dropdown.performClick();
		host.idle();
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// The list order isn't assumed; first is whichever position holds player1.
		int first = "player1".equals(list.getItemAtPosition(0)) ? 0 : 1;
		list.performItemClick(null, first, 0);
		host.idle();
		assertEquals("player1", window.getAccountText());
		// A stored account fills the password field with a mask, not the password itself.
		assertEquals("**********", window.getPasswordText());

		// deleting the shown account shows the other; the last one leaves empty fields
		dropdown.performClick();
		host.idle();
		list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// A long click deletes the entry. Removing player1, the shown account, moves the field to
		// player2 and hides the dropdown because one account is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
		host.idle();
		assertNull(ConfigManager.getUcidHistoryTable().find("player1"));
		assertEquals("player2", window.getAccountText());
		assertFalse(dropdown.isShown());
		// The same list is long-clicked again at position 0, now player2, which empties the table
		// and blanks the field.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		host.idle();
		assertTrue(ConfigManager.getUcidHistoryTable().getAll().isEmpty());
		assertEquals("", window.getAccountText());
	}

	/** The password-change window (view 7) once it shows */
	private RegisterLayout passwordWindow() throws Exception {
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RegisterLayout form = host.findShown(RegisterLayout.class);
				// Layout type 7 tells the password-change form apart from the other RegisterLayout
				// forms.
				return form != null && form.getLayoutType() == 7;
			}
		}));
		return host.findShown(RegisterLayout.class);
	}

	@Test
	public void randomPasswordMustBeChangedAtTheForceCount() throws Exception {
		// The flag is set before the logins, so both manualLogin calls count as random-password
		// logins. With remind 2 and force 3, the automatic Login that follows is the third, and it
		// reaches the force count.
		host.server.login.find("player1").randomPassword = true;
		manualLogin();
		manualLogin();
		host.answers.clear();
		host.call(Commands.Login, null);
		RegisterLayout window = passwordWindow();
		// At the force count the skip button is hidden, and back neither closes the window nor
		// answers the game.
		assertFalse(ThirdPartyLoginTest.button(window, "暂不修改").isShown());
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.idle();
		assertTrue(window.isShown());
		assertTrue(host.answers.isEmpty());

		// the stored password is kept encrypted, so the player types the current one
		window.getAccountField().getEditText().setText("secret1");
		window.getPasswordField().getEditText().setText("newSecret1");
		ThirdPartyLoginTest.button(window, "确定").performClick();
		host.await("Login 0");
		assertEquals(1, host.server.received("ucid.user.changePassword").size());
		AliyunRequest old = new AliyunRequest();
		old.setAccount("player1");
		old.setPassword("secret1");
		// After the change the old password fails with 101, and the new one logs in and clears
		// hasRandomPassword.
		assertEquals(101, LoginManager.login(old).getCode());
		manualLogin("player1", "newSecret1");
		assertFalse(SdkGlobals.hasRandomPassword);
	}

	@Test
	public void reminderInTheLoginWindowMayBeSkippedAndOtherLoginsResetTheCount() throws Exception {
		host.server.login.find("player1").randomPassword = true;
		manualLogin();
		SdkPrefs.setManualLoginForced(true);
		host.call(Commands.Login, null);
		host.typeLogin("player1", "secret1");
		RegisterLayout window = passwordWindow();
		// Below the force count the skip button works: Login answers 0 and no changePassword
		// request is sent.
		ThirdPartyLoginTest.button(window, "暂不修改").performClick();
		host.await("Login 0");
		assertTrue(host.server.received("ucid.user.changePassword").isEmpty());

		host.server.login.addAccount("player2", "secret2");
		manualLogin("player2", "secret2");
		// Logging in as another account resets the count to 0.
		assertEquals(0, SdkPrefs.getLoginCount());
	}

	/**
	 * Depth-first search that checks children before the view itself and returns the first
	 * EditText found, or null if there is none.
	 */
	private static EditText editText(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return view instanceof EditText ? (EditText) view : null;
	}
}
