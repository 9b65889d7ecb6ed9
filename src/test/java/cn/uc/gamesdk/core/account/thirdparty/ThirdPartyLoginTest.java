/*
 * Drives third-party login end to end through GameHost. A Login command shows the login window,
 * and clicking a provider icon opens that provider's page in a WebView. The page's authResult call
 * through the WebBridge then hands the provider's answer to the SDK. Each test checks what reached
 * the server through host.server.received, and that a Login after a Logout reuses the stored
 * credentials without the window. setUp writes the phone-login and SMS-code switches into the
 * client config before init, and tearDown stops the host.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.bridge.WebBridge;
import cn.uc.gamesdk.iface.Commands;

import example.GameHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		// The switches go into the config before init, so the config the SDK reads at init already
		// carries them; writing them after init would come too late for this run.
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		host.init(null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Fails the test unless a view of the type is found shown before host.waitFor gives up. The
	 * condition is polled rather than checked once, because the window need not be up when this is
	 * called.
	 */
	private void shown(final Class<? extends View> type) throws Exception {
		assertTrue(type + " not shown", host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(type) != null;
			}
		}));
	}

	/** The provider icons of the login window, in config order */
	private static void icons(View view, List<ImageView> found) {
		// Only images that are shown and have a click listener count, so decorative images and
		// icons on hidden rows are skipped. The walk is depth-first, so found keeps view-tree
		// order.
		if (view instanceof ImageView && view.hasOnClickListeners() && view.isShown()) {
			found.add((ImageView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			icons(((ViewGroup) view).getChildAt(i), found);
		}
	}

	/** The view showing the text */
	public static View button(View view, String text) {
		// Returns the first TextView, depth-first, whose whole text equals the given text, or null
		// when none matches. Buttons are TextViews, so this finds buttons by their label.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the provider icon in the login window and returns the page the SDK window opens */
	private WebBridge openProviderPage(int index) throws Exception {
		shown(LoginLayout.class);
		List<ImageView> found = new ArrayList<ImageView>();
		icons(host.findShown(LoginLayout.class), found);
		// The provider icons are taken to be the last four clickable images, so index 0 to 3
		// counts back from size - 4. For example, with six images found, index 1 clicks
		// found.get(3) and any earlier clickable image is passed over.
		found.get(found.size() - 4 + index).performClick();
		host.idle();
		// Only the first provider brings up a dialog before its page opens. Its positive button is
		// clicked so the WebView can show and shown(WebView.class) can pass.
		if (index == 0) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		shown(WebView.class);
		// The bridge object is read from the JavaScript interfaces Robolectric records on the
		// WebView, so the test can call SDK services the way the page's script does.
		return (WebBridge) shadowOf(host.findShown(WebView.class)).getJavascriptInterface(WebBridge.JS_INTERFACE_NAME);
	}

	private String authResult(WebBridge page, String result) throws Exception {
		// Calls CommonService.authResult with the JSON result and callback id "a1", as the
		// provider page does when authorisation ends, and returns what exec answers.
		return page.exec("CommonService", "authResult", result, "a1");
	}

	@Test
	public void providerPageResultLogsInAndNewQqUserSetsUpName() throws Exception {
		host.call(Commands.Login, null);
		WebBridge page = openProviderPage(0);
		assertEquals("http://127.0.0.1:18080/qq/auth", host.findShown(WebView.class).getUrl());
		authResult(page, "{\"source\":\"qq\",\"token\":\"qq-token-1\"}");
		// a new QQ user: the name set-up window first, skipping it completes the login
		shown(RegisterLayout.class);
		button(host.findShown(RegisterLayout.class), "跳过").performClick();
		// await blocks until the game's callback has recorded "Login 0", the answer of a completed
		// login.
		host.await("Login 0");
		assertEquals("qq-token-1", host.server.received("ucid.user.qqLogin").get(0).getString("token"));
		// the next start logs in with the stored QQ token
		host.call(Commands.Logout, null);
		// answers is cleared so that the next await matches only the second login's answer, not
		// the one already recorded.
		host.answers.clear();
		host.call(Commands.Login, null);
		host.await("Login 0");
		// Index 1 is the second qqLogin request, sent this time without any window; it carries the
		// same stored token.
		assertEquals("qq-token-1", host.server.received("ucid.user.qqLogin").get(1).getString("token"));
	}

	@Test
	public void storedProviderCredentialsLogInAgainWithoutTheWindow() throws Exception {
		host.call(Commands.Login, null);
		authResult(openProviderPage(1), "{\"source\":\"alipay\",\"token\":\"ali-token-1\"}");
		host.await("Login 0");
		host.call(Commands.Logout, null);
		host.answers.clear();
		// the next game start logs in with the stored token and the server's ticket
		host.call(Commands.Login, null);
		host.await("Login 0");
		List<JSONObject> sent = host.server.received("ali.alipayLogin");
		assertEquals(2, sent.size());
		assertEquals("ali-token-1", sent.get(1).getString("token"));
		// optString with a null default gives null when the key is absent, so this asserts that
		// the second request carries a ticket.
		assertNotNull(sent.get(1).optString("ticket", null));
	}

	@Test
	public void failedAuthorisationGoesBackToTheWindowAndUsed4399StateRetriesWithServerUrl() throws Exception {
		host.call(Commands.Login, null);
		WebBridge page = openProviderPage(3);
		// no uid: the authorisation failed
		authResult(page, "{\"source\":\"4399\",\"state\":\"s1\",\"username\":\"\"}");
		// Waits for any toast at all; the next line then checks that its text is the failure
		// message.
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("授权登录失败", ShadowToast.getTextOfLatestToast());
		// With no uid nothing was sent to the uc4399Login service.
		assertTrue(host.server.received("uc4399.uc4399Login").isEmpty());

		authResult(openProviderPage(3), "{\"source\":\"4399\",\"state\":\"s1\",\"uid\":\"u1\",\"username\":\"\"}");
		host.await("Login 0");
		host.call(Commands.Logout, null);
		host.answers.clear();
		// the same state again: the server answers 171 and the page opens at the url it gives
		ThirdPartyLoginCtrl.handleAuthResult(ThirdPartyConfig.getInfo("4399"),
				new JSONObject("{\"state\":\"s1\",\"uid\":\"u1\",\"username\":\"\"}"), false);
		// handleAuthResult is called directly, outside any window, with the used state s1. The
		// wait succeeds once a shown WebView's url contains /4399/login?state=.
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView web = host.findShown(WebView.class);
				return web != null && web.getUrl().contains("/4399/login?state=");
			}
		}));
	}
}
