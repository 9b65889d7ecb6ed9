/*
 * Checks the register window that the widget registry gives for view type 301 while the channel is
 * "PJ". That window refuses bad accounts and passwords with a toast before any request is made. A
 * password too long for the ordinary rules still reaches the account.paojiaoRegister service.
 * setUp starts a local server, points the api and ucid hosts at it, registers the core dispatcher
 * and then sets the channel. tearDown clears the registry, resets the channel and stops the
 * server, so later tests start without them.
 */
package cn.uc.gamesdk.core.account.thirdparty.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.CacheManager;
import cn.uc.gamesdk.lib.net.HostConfig;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PaojiaoRegistCtrlTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		// an earlier test's cached system config would point the hosts at its stopped server
		CacheManager.getInstance().getResponse("system.config", true);
		HostConfig.setHost("api", server.getUrl());
		HostConfig.setHost("ucid", server.getUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		CoreDispatcher.getInstance().register(activity.getApplicationContext(), CoreDispatcher.MVE, null, null);
		// getWidget(301) is asserted below to give a PaojiaoRegistCtrl with this channel set.
		SdkGlobals.channel = "PJ";
	}

	@After
	public void tearDown() {
		// Clearing the registry drops the widget built during this test, so the next test's
		// getWidget builds its own.
		AccountWidgetRegistry.clear();
		SdkGlobals.channel = "";
		server.stop();
	}

	/**
	 * Depth-first search for the first view of the type. When text is given, the view is cast to
	 * TextView and its text must match exactly, so text may only be passed with TextView types.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void channelRegisterWindowAppliesItsOwnRulesBeforeSending() throws Exception {
		assertTrue(AccountWidgetRegistry.getWidget(301, activity) instanceof PaojiaoRegistCtrl);
		AccountWidgetRegistry.getWidget(301, activity).show();
		RegisterLayout layout = find(activity.getWindow().getDecorView(), RegisterLayout.class, null);
		Button submit = find(layout, Button.class, "注册");
		// Each case holds the account, the password and the expected toast: a five-character
		// account, an account with a space, an empty password and a five-character password, each
		// stopped before sending.
		String[][] cases = { { "user1", "secret1", "请输入6~15位账号" }, { "user 12", "secret1", "用户名不能包含空格" },
				{ "player1", "", "密码不能为空" }, { "player1", "abc12", "请输入6~30位密码" } };
		for (String[] c : cases) {
			layout.fillAccount(c[0], c[1]);
			submit.performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(server.received("account.paojiaoRegister").isEmpty());

		// 25 characters: over the UC account's 20, within this channel's 30
		server.failService("account.paojiaoRegister", 104);
		layout.fillAccount("player1", "abcdefghijklmnopqrstuvwxy");
		submit.performClick();
		// Polls up to 250 times at 20 ms, about 5 seconds. The main looper is idled each round so
		// that callbacks posted to the main thread run.
		for (int i = 0; i < 250 && !"error".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("player1", server.received("account.paojiaoRegister").get(0).getString("userName"));
	}
}
