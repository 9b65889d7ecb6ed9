/*
 * Runs phone login end to end through a GameHost. start copies a JSON client config onto the
 * host's server, inits the SDK and calls Login. The helpers find shown views by the start of their
 * text, wait for toasts, and type into the SMS code window. The SMS-code tests run with
 * phoneLoginSwitch 0 and get the code window. The one-key tests set a SIM and permissions with
 * sim, pass a phoneLoginConfig loop and press the one-key button. Robolectric's SmsManager shadow
 * records what the device sent, and setUp clears it so each test sees only its own message.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.account.widget.phonelogin.BaseRegisterCtrl;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;

import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.GameHost;

/**
 * Phone logins as the game meets them: the SMS code window (views 101/104) and the one-key login
 * window (view 100), whose code the device sends by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	private static final String MOBILE = "13800138000";
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void start(String clientConfig) throws Exception {
		JSONObject config = new JSONObject(clientConfig);
		// Only the keys given are put, so the rest of clientConfig is left unchanged.
		for (Iterator<String> keys = config.keys(); keys.hasNext();) {
			String key = keys.next();
			host.server.clientConfig.put(key, config.get(key));
		}
		// InitSdk has to answer 0 before Login is called.
		host.call(Commands.InitSdk, new Bundle());
		host.await("InitSdk 0");
		host.call(Commands.Login, null);
	}

	/** The shown view whose text starts with this in the SDK activity */
	private View shown(final String text) throws Exception {
		// The wait's result isn't checked; if the view never shows, the find below returns null.
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.sdkActivity() != null && find(host.sdkActivity().getWindow().getDecorView(), text) != null;
			}
		});
		return find(host.sdkActivity().getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		// A view matches only if it is a shown TextView whose text starts with the given prefix;
		// hidden matches are passed over, and children are searched depth-first.
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String toast(final String text) throws Exception {
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types into the SMS code window and presses its option link or submit button */
	private void type(String mobile, String code, String button) throws Exception {
		RegisterLayout window = host.findShown(RegisterLayout.class);
		window.getAccountField().getEditText().setText(mobile);
		window.getPasswordField().getEditText().setText(code);
		// The same helper presses either the send-code link or the submit button, chosen by its
		// label.
		shown(button).performClick();
	}

	@Test
	public void smsCodeLogsInAndItsTicketLogsInNextTime() throws Exception {
		start("{\"phoneLoginSwitch\":0}");
		shown("获取验证码");
		// The code is requested with the number alone; the code the server sent is then read back
		// and typed in.
		type(MOBILE, "", "获取验证码");
		toast("验证码已发送");
		type(MOBILE, host.server.phone.sentCode(MOBILE), "登录");
		host.await("Login 0");
		String ticket = ConfigManager.getAccountTable().find(MOBILE).getTicket();
		assertFalse(ticket.isEmpty());
		// Account type 3 is stored for the SMS login, the same type OwnAccountLoginTest sets on
		// its SMS request.
		assertEquals(3, SdkPrefs.getAccountType());

		// the next login uses the stored ticket, with no window
		host.call(Commands.Logout, null);
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		assertEquals(ticket, host.server.received("ucid.user.ticketLogin").get(0).getString("ticket"));
		// Still only one smsCodeLogin request, because the second login went by ticket alone.
		assertEquals(1, host.server.received("ucid.user.smsCodeLogin").size());
	}

	@Test
	public void smsCodeWindowRefusesEmptyAndMalformedNumbersAndWrongCodes() throws Exception {
		start("{\"phoneLoginSwitch\":0}");
		// phoneLoginSwitch 0 leaves one-key login off, so the code window shows instead.
		assertFalse(PhoneQuickLoginCtrl.phoneLoginEnabled);
		shown("获取验证码");
		// Empty and seven-digit numbers are both refused on the device; the empty one sends
		// nothing to auth.captcha.sendSmsCode.
		type("", "", "获取验证码");
		assertEquals("请输入手机号", toast("请输入手机号"));
		assertTrue(host.server.received("auth.captcha.sendSmsCode").isEmpty());

		type("1380013", "", "获取验证码");
		assertEquals("手机号码格式不正确", toast("手机号码格式不正确"));

		type(MOBILE, "", "获取验证码");
		toast("验证码已发送");
		type(MOBILE, "", "登录");
		assertEquals("请输入手机号和验证码", toast("请输入手机号和验证码"));
		// 000000 isn't the sent code, so the login fails and nobody is logged in.
		type(MOBILE, "000000", "登录");
		assertEquals("验证码错误", toast("验证码错误"));
		assertFalse(SdkGlobals.isLoggedIn);
	}

	/** Presses the button of the one-key window (view 100), which the game's Login opens when phone login is on */
	private void quickLogin() throws Exception {
		shown("一键注册").performClick();
	}

	/** Back from the register window the failed one-key login opened: the one-key window shows again */
	private void back() {
		// Idling lets the one-key window show again before the next press.
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.idle();
	}

	/** A SIM of operator 46001 in the state, and the permissions to read it and send SMS */
	private static void sim(int state) {
		// The SIM state and permissions live on the shared application, so a later call overrides
		// an earlier one within the same test, as the fallback test relies on.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(state);
		shadowOf(tm).setSimOperator("46001");
	}

	@Test
	public void quickLoginSendsTheCodeBySmsAndLogsInTheSender() throws Exception {
		sim(TelephonyManager.SIM_STATE_READY);
		// aggLoop 10 here, against aggLoop 1 in the fallback test, whose short loop is expected to
		// time out.
		start("{\"phoneLoginConfig\":{\"loopTime\":{\"aggLoop\":10,\"delayPerLoop\":1,\"delayBeforeLoop\":1}}}");
		assertTrue(PhoneQuickLoginCtrl.phoneLoginEnabled);
		quickLogin();
		// Waits until the device has sent, before the destination and text are read.
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
			}
		});
		// operator 2 of the packaged operator config
		assertEquals("1069000002", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The server is told the text came from 13900139000, so that number, not MOBILE, becomes
		// the logged-in account, gets a stored ticket and heads the UCID records.
		host.server.phone.upSmsArrived("13900139000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		host.await("Login 0");
		assertEquals("13900139000", host.server.login.live(SdkGlobals.sid).name);
		assertFalse(ConfigManager.getAccountTable().find("13900139000").getTicket().isEmpty());
		assertEquals("13900139000", ConfigManager.getUcidRecordTable().getAll().get(0).getAccount());
	}

	@Test
	public void quickLoginFallsBackToRegisterWindowWithTheReason() throws Exception {
		// no SIM: nothing is sent and the short loop of the config times out
		sim(TelephonyManager.SIM_STATE_ABSENT);
		start("{\"phoneLoginConfig\":{\"loopTime\":{\"aggLoop\":1,\"delayPerLoop\":1,\"delayBeforeLoop\":1}}}");
		quickLogin();
		assertEquals("手机号登录失败,请注册账号(-1)", toast("手机号登录失败,请注册账号(-1)"));
		// The fallback leaves the register window showing, and widget 105 on the SDK activity is a
		// BaseRegisterCtrl.
		assertTrue(AccountWidgetRegistry.getWidget(105, host.sdkActivity()) instanceof BaseRegisterCtrl);
		assertTrue(host.findShown(RegisterLayout.class) != null);

		// a SIM but no permission to send
		sim(TelephonyManager.SIM_STATE_READY);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.SEND_SMS");
		// Toasts are reset so the wait below can't be met by the first case's toast.
		ShadowToast.reset();
		back();
		quickLogin();
		toast("手机号登录失败,请注册账号(-1)");
		// Without SEND_SMS the same -1 toast comes, and no message is sent.
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// the server refuses the check of the sent SMS
		sim(TelephonyManager.SIM_STATE_READY);
		// The server's failure code 176 shows in the toast in place of -1, after the server's
		// message.
		host.server.failService("ucid.user.upSmsCodeLogin", 176);
		back();
		quickLogin();
		toast("error,请注册账号(176)");
		assertFalse(SdkGlobals.isLoggedIn);
	}
}
