package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.net.HttpResponse;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import example.GameHost;

/** Own-account logins from the game's Login: stored password, the window, the game's own account, password change. */
@RunWith(RobolectricTestRunner.class)
public class OwnAccountLoginTest {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		host.server.login.addAccount("player1", "secret1");
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		Bundle init = new Bundle();
		init.putInt("gameId", 1001);
		host.call(Commands.InitSdk, init);
		host.await("InitSdk 0");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Logs in once as the login window does, saving the password */
	private void manualLogin() {
		AliyunRequest request = new AliyunRequest();
		request.setAccount("player1");
		request.setPassword("secret1");
		request.setSavePassword(true);
		assertTrue(LoginManager.login(request).isSuccess());
	}

	/** The player closes the login window: the game hears -600 */
	private void back() throws Exception {
		host.answers.clear();
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.await("Login -600");
	}

	private boolean windowShown() throws Exception {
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
		host.server.failService("ucid.user.login", 50);
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertFalse(SdkPrefs.isManualLogin());
		back();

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
		// forced: the next Login opens the window without asking the server
		back();
		int sent = host.server.received("ucid.user.login").size();
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals(sent, host.server.received("ucid.user.login").size());
	}

	@Test
	public void gamesOwnAccountIsVerifiedByTheGameThenBound() throws Exception {
		final Bundle asked = new Bundle();
		final SdkCallbackListener<Bundle, Bundle> loader = CoreDispatcher.getInstance().getSdkCallbackListener();
		CoreDispatcher.getInstance().register(RuntimeEnvironment.getApplication(), "core_4.1.4", new SdkCallbackListener<Bundle, Bundle>() {
			@Override
			public Bundle callback(int type, Bundle data) {
				if (type != 1) {
					return loader.callback(type, data);
				}
				asked.putAll(data);
				Bundle result = new Bundle();
				result.putInt("loginResult", 0);
				result.putString("sid", "game-sid-7");
				return result;
			}
		}, null);
		AliyunRequest request = new AliyunRequest();
		request.setAccountType(1);
		request.setAccount("hero7");
		request.setPassword("pw7");
		HttpResponse response = LoginManager.login(request);

		assertTrue(response.isSuccess());
		assertEquals("hero7", asked.getString("gameAccount"));
		assertEquals("game-sid-7", host.server.received("ucid.bind.verify").get(0).getString("sid"));
		assertEquals(host.server.login.find("game:game-sid-7").ucid, SdkGlobals.ucid);
		assertTrue(SdkGlobals.isLoggedIn);
	}
	@Test
	public void closedBetaLoginOpensTheCodePageInsteadOfSuccess() throws Exception {
		manualLogin();
		host.server.login.alphaTest = true;
		host.call(Commands.Login, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(WebView.class) != null;
			}
		}));
		assertFalse(host.answers.toString(), host.answers.toString().contains("Login 0"));
		assertTrue(SdkGlobals.isAlphaTest);

		host.server.own.alphaCodes.add("beta-42");
		assertFalse(LoginManager.verifyAlphaCode("beta-41"));
		assertTrue(LoginManager.verifyAlphaCode("beta-42"));
	}

	@Test
	public void accountFlaggedForCaptchaAfterWrongPasswordsGetsTheWindow() throws Exception {
		manualLogin();
		AliyunRequest wrong = new AliyunRequest();
		wrong.setAccount("player1");
		wrong.setPassword("wrong");
		for (int i = 0; i < 3; i++) {
			assertEquals(101, LoginManager.login(wrong).getCode());
		}
		assertTrue(LoginManager.isNeedCaptcha("player1"));
		int sent = host.server.received("ucid.user.login").size();
		host.call(Commands.Login, null);
		assertTrue(windowShown());
		assertEquals(sent, host.server.received("ucid.user.login").size());
	}
}
