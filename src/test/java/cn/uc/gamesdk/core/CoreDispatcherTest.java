package cn.uc.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import example.GameHost;

/**
 * The commands as the game calls them through CoreDispatcher.invoke, against the server stand-in.
 * The successful login, GetSid, Logout and the other commands' answers are played by example.ExampleGame.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreDispatcherTest {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void initSdkAppliesTheServerConfigOverThePackagedOne() throws Exception {
		host.server.clientConfig.put("smsCodeSwitch", 0).put("apiLimitPeriod", 60).put("apiLimitCount", 5);
		host.init(null);

		assertEquals(host.server.getUrl(), HostConfig.getUrl("ucid"));
		assertFalse(SwitchStore.isEnabled("smsCodeSwitch"));
		assertEquals(60, SdkGlobals.apiLimitPeriod);
		assertEquals(5, SdkGlobals.apiLimitCount);
		assertTrue(SdkPrefs.hasSi());
	}

	@Test
	public void initSdkWorksOnThePackagedConfigWhenTheServerFails() throws Exception {
		host.server.failService("system.config", 10);
		host.init(null);

		assertEquals("http://127.0.0.1:" + GameHost.PORT, HostConfig.getUrl("ucid"));
		assertTrue(SwitchStore.isEnabled("smsCodeSwitch"));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndKeepsTheLoginWindowUntilBack() throws Exception {
		host.server.login.addAccount("player1", "secret1");
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		host.init(null);
		host.call(Commands.Login, null);
		host.typeLogin("player1", "wrong-1");

		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertNotNull(host.findShown(LoginLayout.class));
		assertEquals("[InitSdk 0 初始化成功]", host.answers.toString());

		// the back key goes through the SDK activity to the window, which closes: -600 to the game
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Login -600 登录退出", host.await("Login"));
		assertNull(host.findShown(LoginLayout.class));
	}

	@Test
	public void enterUserCenterOpensABridgeViewThatExitSdkCloses() throws Exception {
		host.init(null);
		host.call(Commands.EnterUserCenter, null);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(WebView.class) != null;
			}
		}));

		host.call(Commands.ExitSdk, null);
		assertEquals("ExitSdk 0 退出SDK", host.await("ExitSdk"));
		assertNull(host.findShown(WebView.class));
		assertTrue(host.sdkActivity().isFinishing());
		// a plain activity handed back is not adopted: the bare -2
		Bundle result = host.dispatcher.invoke(Commands.ActivityCallback, new Bundle(), host.game, null);
		assertEquals(-2, result.getInt("status"));
		assertFalse(result.containsKey("msg"));
	}
}
