package cn.uc.gamesdk.core.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.view.ApplicationWatcher;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.GameHost;

/** The session after login: keep-alive, history sync, library events, login notices. */
@RunWith(RobolectricTestRunner.class)
public class LoginSessionTest {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		host.server.login.addAccount("player1", "secret1");
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		host.init(null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void manualLogin() {
		host.login("player1", "secret1");
	}

	/** Waits up to the given seconds of real time, the main looper idled */
	private boolean waitFor(int seconds, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!check.call() && System.currentTimeMillis() < end) {
			host.idle();
			Thread.sleep(200);
		}
		return check.call();
	}

	@Test
	public void refreshTimerRenewsTheSidAndReplaysTheLoginWhenItExpired() throws Exception {
		// a session of 15 minutes or less is refreshed at each tick of the one-minute timer
		host.server.login.timeout = 900;
		manualLogin();
		final String first = SdkGlobals.sid;
		host.server.login.timeout = 1;
		assertTrue(waitFor(75, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !host.server.received("ucid.user.refreshLogin").isEmpty() && !first.equals(SdkGlobals.sid);
			}
		}));
		assertEquals(first, host.server.received("ucid.user.refreshLogin").get(0).getString("sid"));
		assertNotNull(host.server.login.live(SdkGlobals.sid));

		// the renewed sid lives one second: the next tick gets 11 and logs in again with the stored password
		assertTrue(waitFor(75, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.server.received("ucid.user.login").size() == 2;
			}
		}));
		JSONObject replay = host.server.received("ucid.user.login").get(1);
		assertEquals("player1", replay.getString("account"));
		assertEquals(2, replay.getInt("loginMode"));
		assertTrue(waitFor(5, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.server.login.live(SdkGlobals.sid) != null;
			}
		}));
		assertTrue(SdkGlobals.isLoggedIn);
		assertTrue(host.answers.toString(), host.answers.size() == 1);
	}

	@Test
	public void freshInstallSyncsThisDevicesLoginHistoryFromTheServer() throws Exception {
		final String ucid = String.valueOf(host.server.login.find("player1").ucid);
		host.server.login.addHistory(host.server.login.find("player1"));
		host.call(Commands.Login, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ConfigManager.getUcidHistoryTable().find(ucid) != null;
			}
		}));
		assertEquals(1, host.server.received("ucid.user.ucidHistory").size());
	}

	@Test
	public void aCallRefusedForAnInvalidSidOpensTheLoginPage() throws Exception {
		host.server.login.timeout = 1;
		manualLogin();
		Thread.sleep(1100);
		host.call(Commands.GetUCVipInfo, null);
		assertEquals("GetUCVipInfo -2 sid失效", host.await("GetUCVipInfo"));
		assertEquals("http://127.0.0.1:18080/page/login", shadowOf(host.waitForPage()).getLastLoadedUrl());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherPlayersLoginClearsThePageCache() throws Exception {
		manualLogin();
		manualLogin();
		assertFalse(shadowOf(host.openPage(Commands.EnterUserCenter, null)).wasClearCacheCalled());
		host.call(Commands.ExitSdk, null);

		host.server.login.addAccount("player2", "secret2");
		host.login("player2", "secret2");
		assertTrue(shadowOf(host.openPage(Commands.EnterUserCenter, null)).wasClearCacheCalled());
	}

	/** The shown notice dialog, or null (the loading dialogs aside) */
	private static Dialog notice() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void beforeLoginNoticeShowsOncePerVersionAndTheLoginReplyCarriesItsOwn() throws Exception {
		// no activity in front to show it on: the notice is passed over and the login window comes
		host.server.login.addNotice(new JSONObject().put("id", "n0").put("version", 1).put("scene", 1)
				.put("displayMode", 1).put("content", "旧公告").put("contentDetail", "旧公告"));
		ApplicationWatcher.getInstance().onActivityResumed(host.game);
		ApplicationWatcher.getInstance().onActivityDestroyed(host.game);
		host.call(Commands.Login, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(LoginLayout.class) != null;
			}
		}));
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.await("Login -600");
		host.answers.clear();

		host.server.login.addNotice(new JSONObject().put("id", "n1").put("version", 1).put("scene", 1)
				.put("displayMode", 1).put("content", "维护公告").put("contentDetail", "今晚维护"));
		// the game's activity comes to the front after InitSdk, as when the game inits in onCreate
		ApplicationWatcher.getInstance().onActivityResumed(host.game);
		host.call(Commands.Login, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notice() != null;
			}
		}));
		Dialog notice = notice();
		// the login goes on once the notice is closed
		assertNull(host.findShown(LoginLayout.class));
		notice.dismiss();
		host.typeLogin("player1", "secret1");
		host.await("Login 0");

		ShadowDialog.reset();
		host.server.login.notice = "欢迎回来";
		// handleLoginNotice waits for loginFinished, which only finishLogin and the alpha/closed pages set
		SdkGlobals.loginFinished = true;
		host.call(Commands.Logout, null);
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		assertNull(notice());
		assertEquals("欢迎回来", ShadowToast.getTextOfLatestToast());
	}
}
