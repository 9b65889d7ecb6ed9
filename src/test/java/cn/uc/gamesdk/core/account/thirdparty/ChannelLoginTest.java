/*
 * Drives the channel login windows through a GameHost started with a channel code. PJ shows a
 * LoginLayout of type 300, an empty code gives the own-account window, ALIYUN a chooser widget,
 * and SSJJ a web page; SG adds feedback windows. start fills the client config with phone and SMS
 * login off and a forget-password page before init. The helpers wait for a view class, a
 * RegisterLayout of a given layout type or a toast, and click buttons by their text, idling after
 * each click. The feedback list is found among the views in the game's WindowManager, not in the
 * SDK activity.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunLoginWidget;
import cn.uc.gamesdk.core.account.thirdparty.feedback.FeedbackHistoryView;
import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.SdkGlobals;

import example.GameHost;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Channel windows (Paojiao, Sogou, the OS account of ALIYUN), channel and own registration, Sogou feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

	/** The device's OS-account authenticator: a token for the dynamic code it is given */
	@Implements(AccountManager.class)
	public static class ShadowOsAccounts extends ShadowAccountManager {
		/**
		 * Every account and notify flag get the same answer, built from the code, so the test can
		 * spot the token by its os-token- prefix.
		 */
		@Implementation
		@Override
		protected String blockingGetAuthToken(Account account, String dynamicCode, boolean notify) {
			return "os-token-" + dynamicCode;
		}
	}

	private GameHost host;

	/**
	 * Each test calls start with its channel, so host exists only after start, and tearDown relies
	 * on it having run.
	 */
	private void start(String channel) throws Exception {
		host = new GameHost();
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0).put("forget_pwd", "http://127.0.0.1/forget");
		host.init(channel);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void until(Callable<Boolean> check) throws Exception {
		// A wait that times out fails the test here instead of returning false.
		assertTrue(host.waitFor(check));
	}

	private <T extends View> T shown(final Class<T> type) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(type) != null;
			}
		});
		return host.findShown(type);
	}

	/**
	 * Layout types tell the forms apart in these tests: 301 is the channel register form, 4 the
	 * own-account one, and 5 the form that follows a channel registration.
	 */
	private RegisterLayout form(final int layoutType) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RegisterLayout form = host.findShown(RegisterLayout.class);
				return form != null && form.getLayoutType() == layoutType;
			}
		});
		return host.findShown(RegisterLayout.class);
	}

	private void click(View root, String text) {
		ThirdPartyLoginTest.button(root, text).performClick();
		// Idling after the click lets whatever it posted run before the next check.
		host.idle();
	}

	private void toast(final String text) throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Registers the channel account from the window's register link; returns the "enter game" form */
	private RegisterLayout register(String name, String password) throws Exception {
		// Waits for the login window, opens register, fills and submits it, then waits for form 5.
		click(shown(LoginLayout.class), "快速注册");
		RegisterLayout form = form(301);
		form.fillAccount(name, password);
		click(form, "注册");
		return form(5);
	}

	@Test
	public void paojiaoWindowLogsInWithTypedPasswordAndKeepsTheTokenForTheNextStart() throws Exception {
		start("PJ");
		// nothing stored: the channel's window
		host.call(Commands.Login, null);
		// With nothing stored the window is type 300, and its forget link starts a VIEW intent for
		// the configured forget_pwd page.
		assertEquals(300, shown(LoginLayout.class).getLayoutType());
		click(shown(LoginLayout.class), "忘记密码");
		Intent browser = shadowOf(host.sdkActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/forget", browser.getDataString());

		// a new account, then back out of its "enter game" form and log in with it
		click(register("player01", "secret01"), "返回");
		host.await("Login -600");
		host.call(Commands.Login, null);
		// The wrong password only toasts and leaves the window open; the right one answers 0.
		host.typeLogin("player01", "secret02");
		toast("密码错误，请重新输入");
		host.typeLogin("player01", "secret01");
		host.await("Login 0");
		// After login the stored channel token comes back as token=..., non-empty.
		String token = ThirdPartyLoginFacade.buildAuthParams("PJ");
		assertTrue(token, token.matches("token=.+"));

		// the next start logs in with the stored channel account
		host.call(Commands.Logout, null);
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		List<JSONObject> sent = host.server.received("account.paojiaoLogin");
		// The third paojiaoLogin request, the automatic one, is the one with loginMode 1.
		assertEquals(3, sent.size());
		assertEquals(1, sent.get(2).getInt("loginMode"));
	}

	@Test
	public void sogouRegisterTakesTheSuggestedNameAndItsTokenServesFeedbackWhileLoggedIn() throws Exception {
		start("SG");
		Bundle feedback = new Bundle();
		feedback.putString("business", "feedback");
		// not logged in: no token goes with the request
		host.call(Commands.EnterUI, feedback);
		toast("请先登录");
		click(history(), "返回");
		// The list request still goes out while logged out, with an empty token.
		assertEquals("", host.server.received("account.sogouFeedbackList").get(0).getString("token"));

		host.call(Commands.Login, null);
		click(shown(LoginLayout.class), "快速注册");
		final RegisterLayout form = form(301);
		// The suggested name sogou1 arrives in the form on its own, and registering sends it as
		// userName.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.getAccountField().getEditText().getText().toString().equals("sogou1");
			}
		});
		click(form, "注册");
		click(form(5), "进入游戏");
		host.await("Login 0");
		assertEquals("sogou1", host.server.received("account.sogouRegister").get(0).getString("userName"));

		// feedback: the list, the button opens the form, the submitted text comes back in the list
		host.call(Commands.EnterUI, feedback);
		click(history(), "我要反馈");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("卡住了");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("反馈已提交");
		host.call(Commands.EnterUI, feedback);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ThirdPartyLoginTest.button(history(), "卡住了") != null;
			}
		});
		click(history(), "返回");
		JSONObject sent = host.server.received("account.sogouFeedbackSubmit").get(0);
		// The submit carries the same token as the logged-in list request.
		assertEquals(host.server.received("account.sogouFeedbackList").get(1).getString("token"), sent.getString("token"));

		// the game made its activity again: the list opens on the new one; a success without a list
		// ends the loading with a message
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		host.server.failService("account.sogouFeedbackList", 1);
		// invoke is handed the new activity, and assertSame checks the window was built on it.
		host.dispatcher.invoke(Commands.EnterUI, feedback, again, null);
		toast("获取反馈记录失败");
		assertSame(again, history().getContext());
	}

	/**
	 * Throws AssertionError instead of returning null when no feedback window is attached.
	 */
	private FeedbackHistoryView history() {
		WindowManager manager = (WindowManager) host.game.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
			if (view instanceof FeedbackHistoryView) {
				return (FeedbackHistoryView) view;
			}
		}
		throw new AssertionError("no feedback window");
	}

	@Test
	public void sogouRegisterFormStaysEmptyForALateSuggestionAndATakenNameGetsTheServersError() throws Exception {
		start("SG");
		host.call(Commands.Login, null);
		click(register("player01", "secret01"), "返回");
		host.await("Login -600");
		host.call(Commands.Login, null);
		LoginLayout window = shown(LoginLayout.class);
		// the suggestion comes after the form's 2 s
		synchronized (host.server) {
			click(window, "快速注册");
			Thread.sleep(2500);
		}
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two suggestion requests: one from the first register in this test and this late
				// one.
				return host.server.received("account.sogouRegisterSuggest").size() == 2;
			}
		});
		// The short sleep gives the late answer time to land, so the empty field shows it was not
		// applied.
		Thread.sleep(200);
		RegisterLayout form = form(301);
		assertEquals("", form.getAccountField().getEditText().getText().toString());
		// shown again, a success without a suggestion closes the loading when the form's 2 s are up
		host.server.failService("account.sogouRegisterSuggest", 1);
		click(form, "返回");
		host.call(Commands.Login, null);
		click(shown(LoginLayout.class), "快速注册");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the loading dialog to close.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		form = form(301);
		form.fillAccount("player01", "secret01");
		click(form, "注册");
		// player01 was registered at the start of this test, so the server refuses it with its
		// error.
		toast("账号已存在");
	}

	@Test
	public void ownAccountRegisterFromTheLoginWindowLogsInWithTheNewAccount() throws Exception {
		// An empty channel gives the own-account window: its register form is type 4, and
		// ucid.user.register logs the new account straight in.
		start("");
		host.call(Commands.Login, null);
		click(shown(LoginLayout.class), "快速注册");
		RegisterLayout form = form(4);
		form.fillAccount("player01", "secret01");
		click(form, "注册");
		host.await("Login 0");
		assertEquals("player01", host.server.received("ucid.user.register").get(0).getString("userName"));
		assertEquals(host.server.login.find("player01").ucid, SdkGlobals.ucid);
	}

	@Test
	@Config(shadows = ShadowOsAccounts.class)
	public void osAccountLogsInWithTheTokenForTheServersCodeOrAsksTheSystemToAddOne() throws Exception {
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// The authenticator type is added before start, but no account yet, so Login shows the
		// chooser.
		shadowOf(accounts).addAuthenticator("com.aliyun.account");
		start("ALIYUN");
		// no account on the device: the chooser, whose OS-account button asks the system for one
		host.call(Commands.Login, null);
		click(shown(AliyunLoginWidget.class), "阿里云账号登录");
		// Only the component is compared with the system's account-chooser intent for that type.
		Intent add = shadowOf(host.sdkActivity()).getNextStartedActivityForResult().intent;
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.aliyun.account" }, null, null,
				null, null).getComponent(), add.getComponent());

		// the system screen adds one: logged in with the token the device gives for the server's code
		shadowOf(accounts).addAccount(new Account("me@example.com", "com.aliyun.account"));
		// RESULT_OK after the account is added makes the SDK log in with it, using the token the
		// shadow builds.
		shadowOf(host.sdkActivity()).receiveResult(add, Activity.RESULT_OK, null);
		host.await("Login 0");
		assertTrue(host.server.received("ali.yunosLogin").get(0).getString("token").startsWith("os-token-"));

		// the next start logs in with the device's account by itself
		host.call(Commands.Logout, null);
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		// Two yunosLogin requests: the chooser login and this automatic one.
		assertEquals(2, host.server.received("ali.yunosLogin").size());
	}

	@Test
	public void ssjjWindowOpens4399PageAndTheNextStartLogsInWithTheStoredTicket() throws Exception {
		start("SSJJ");
		host.call(Commands.Login, null);
		// The page's JS bridge is called directly with an authResult, as the page itself would
		// send it.
		WebBridge page = (WebBridge) shadowOf(shown(WebView.class)).getJavascriptInterface(WebBridge.JS_INTERFACE_NAME);
		page.exec("CommonService", "authResult", "{\"source\":\"4399\",\"state\":\"s1\",\"uid\":\"u1\",\"username\":\"p4399\"}", "a1");
		host.await("Login 0");
		int ucid = SdkGlobals.ucid;

		host.call(Commands.Logout, null);
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		List<JSONObject> sent = host.server.received("uc4399.uc4399Login");
		assertEquals(2, sent.size());
		// the used state alone would answer 171: the server's ticket logs the same account in
		assertTrue(sent.get(1).getString("ticket").length() > 0);
		assertEquals(ucid, SdkGlobals.ucid);
	}
}
