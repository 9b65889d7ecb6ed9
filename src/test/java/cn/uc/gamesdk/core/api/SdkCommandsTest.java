/*
 * Runs the SDK's command entry points through GameHost, which holds the game activity, the
 * dispatcher and the local server. The tests inspect the resulting SDK activity, WebViews, dialogs
 * and windows. Each test writes the client config it needs into host.server.clientConfig before
 * host.init. It then issues commands through host.call, host.openPage or host.dispatcher.invoke,
 * and idles the main looper before asserting so that posted UI work has run. The helpers send the
 * back key, tap views, search the view tree for shown text, find the float button's root window
 * and answer the page's file chooser through the activity's result.
 */
package cn.uc.gamesdk.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.container.NavButton;
import cn.uc.gamesdk.core.guide.menu.GuideItemView;
import cn.uc.gamesdk.core.tips.prompt.AutoPromptHelper;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.info.OrderInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import example.GameHost;
import standin.LoginServices;

/**
 * The SDK's pages as the game opens them (EnterUI, Pay, the float menu) and as the loader hands
 * them in (ActivityCallback with a work type), and the user-info and zone commands, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCommandsTest {

	/**
	 * A fresh host is made for every test, and init is left to each test so that config can be set
	 * first.
	 */
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void back() {
		// The back key goes straight to the SDK activity's onKeyDown, and idle then runs whatever
		// that posts.
		host.sdkActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.idle();
	}

	/**
	 * True when any TextView whose whole text equals the given text is shown. A hidden match only
	 * ends its own branch, and the search goes on with the remaining children.
	 */
	private static boolean shows(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root.isShown();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (shows(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void enterUiOpensThePageInItsOrientationAndTheBackKeyClosesIt() throws Exception {
		// The forum business gets its own orientation entry; the assertion below expects the forum
		// page to open in landscape.
		host.server.clientConfig.put("orientConfig", new JSONObject().put("unifiedLands", -1)
				.put("businessConfig", new JSONArray().put(new JSONObject().put("business", "forum").put("orientation", 1))));
		host.init(null);
		Bundle bundle = new Bundle();
		bundle.putString("business", "forum");
		bundle.putString("title", "论坛");
		assertNotNull(host.openPage(Commands.EnterUI, bundle));
		Activity sdk = host.sdkActivity();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sdk.getRequestedOrientation());

		back();
		assertNull(host.findShown(WebView.class));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sdk.getRequestedOrientation());
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void loaderWorkTypesOpenTheirViewsAndPassTheActivityEvents() throws Exception {
		host.init(null);
		WebView page = host.openPage(Commands.EnterUserCenter, null);
		Activity sdk = host.sdkActivity();
		// type 9: a dialog over the page; the back key goes to the page first
		Bundle dialog = new Bundle();
		dialog.putInt("activity_work_type", 9);
		dialog.putString("title", "提示");
		dialog.putString("content", "内容");
		host.dispatcher.invoke(Commands.ActivityCallback, dialog, sdk, null);
		host.idle();
		assertTrue(shows(sdk.getWindow().getDecorView(), "内容"));
		// type 7: a notice without its button
		Bundle notice = new Bundle();
		notice.putInt("activity_work_type", 7);
		notice.putString("title", "公告");
		notice.putString("content", "停服维护");
		host.dispatcher.invoke(Commands.ActivityCallback, notice, sdk, null);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("停服维护", shadowOf(shown).getMessage().toString());
		// The positive button exists but is GONE, so the notice shows no button.
		assertEquals(View.GONE, shown.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		// low memory, pause and resume reach the page
		sdk.onLowMemory();
		host.idle();
		// The low-memory event reaches the page as a cache clear, which the WebView shadow
		// records.
		assertTrue(shadowOf(page).wasClearCacheCalled());

		// the page's file chooser gets the file the activity answers with request 101; an answer
		// without a data URI gives null, a content URI with no file path behind it stays as it is
		List<Uri> chosen = new ArrayList<Uri>();
		choose(page, new Intent().setData(Uri.parse("file:///sdcard/a.png")), chosen);
		choose(page, new Intent(), chosen);
		choose(page, new Intent().setData(Uri.parse("content://media/external/1")), chosen);
		assertEquals("[file:///sdcard/a.png, null, content://media/external/1]", chosen.toString());

		// The first back closes the page but leaves the type 9 dialog and the activity open. The
		// second back removes the dialog and finishes the activity.
		back();
		assertNull(host.findShown(WebView.class));
		assertTrue(shows(sdk.getWindow().getDecorView(), "内容"));
		assertFalse(sdk.isFinishing());
		back();
		assertFalse(shows(sdk.getWindow().getDecorView(), "内容"));
		assertTrue(sdk.isFinishing());
	}

	@Test
	public void aWelcomePromptOverTheClosingSdkWindowDoesNotKeepTheNextPageOpen() throws Exception {
		host.init(null);
		host.openPage(Commands.EnterUserCenter, null);
		back();
		// the closed SDK activity is still the tracked one when the prompt shows
		AutoPromptHelper.showWelcomePrompt("player1");
		host.idle();

		// A page opened and closed after the prompt must still finish the activity.
		host.openPage(Commands.EnterUserCenter, null);
		back();
		assertTrue(host.sdkActivity().isFinishing());
		// the welcome goes away by itself
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void payOpensThePayPageThatGetsThePaymentAndAnswersTheGame() throws Exception {
		host.init(null);
		Bundle pay = new Bundle();
		// The amount is sent as the float 6.456 and the page reads 6.46, so it is rounded to two
		// decimals on the way.
		pay.putFloat("amount", 6.456f);
		pay.putString("transactionNumCP", "order-1");
		pay.putString("roleId", "r1");
		final List<OrderInfo> paid = new ArrayList<OrderInfo>();
		host.dispatcher.invoke(Commands.Pay, pay, host.game, new UCCallbackListener<OrderInfo>() {
			@Override
			public void callback(int code, OrderInfo order) {
				if (code == 0) {
					paid.add(order);
				}
			}
		});
		// waitForPage returns the pay page's WebView once it is shown.
		WebView page = host.waitForPage();

		JSONObject info = host.exec(page, "PayService", "getPaymentInfo", "{}").getJSONObject("data");
		assertEquals(6.46, info.getDouble("amount"), 0);
		assertEquals("order-1", info.getString("transactionNumCP"));
		assertEquals("r1", info.getString("roleId"));

		// A code 0 notice becomes an OrderInfo handed to the game's callback; the listener keeps
		// only code 0 answers.
		host.exec(page, "PayService", "payNotifyCp", "{\"orderId\":\"o-9\",\"orderAmount\":6.46,\"payWay\":1,\"code\":0}");
		host.idle();
		assertEquals("o-9", paid.get(0).getOrderId());
		// orderAmount comes back as a float, so 6.46f is compared with zero tolerance.
		assertEquals(6.46f, paid.get(0).getOrderAmount(), 0);
		assertEquals(1, paid.get(0).getPayWay());
		host.exec(page, "PayService", "exitSdk", "{}");
		host.idle();
		assertNull(host.findShown(WebView.class));
	}

	@Test
	public void floatButtonCommandsPutTheConfiguredButtonOnTheGameWindowAndItsMenuOpensPages() throws Exception {
		// forum is switched to 0 while the menu config lists userCenter and forum; the menu is
		// then expected to hold only the user-center item.
		host.server.clientConfig.put("floatConfig", new JSONObject().put("switch", new JSONObject().put("forum", 0))
				.put("showMenuItemsConfig", new JSONArray().put(new JSONObject().put("key", "userCenter").put("name", "个人中心"))
						.put(new JSONObject().put("key", "forum").put("name", "论坛"))));
		host.init(null);
		host.call(Commands.CreateFloatButton, null);
		ViewGroup button = floatButton();
		assertEquals(View.VISIBLE, button.getVisibility());
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and point make a tap on the button's first child,
		// which opens the menu held as the button's second child.
		button.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		ViewGroup menu = (ViewGroup) button.getChildAt(1);
		assertEquals(1, menu.getChildCount());
		assertEquals("个人中心", ((TextView) menu.getChildAt(0)).getText().toString());
		menu.getChildAt(0).performClick();
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.findShown(WebView.class) != null;
			}
		});
		assertNotNull(host.findShown(WebView.class));

		Bundle hide = new Bundle();
		hide.putBoolean("visible", false);
		host.call(Commands.ShowFloatButton, hide);
		// ShowFloatButton with visible false hides the same view. DestroyFloatButton then removes
		// its window, so floatButton() finds nothing.
		assertEquals(View.GONE, button.getVisibility());
		host.call(Commands.DestroyFloatButton, null);
		assertNull(floatButton());
	}

	/** The float button's window on the game's window manager, or null */
	private static ViewGroup floatButton() {
		// Searches every root view registered with WindowManagerGlobal. The float button is
		// recognised as an attached root group whose first child is a TextView with the menu
		// label.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root instanceof ViewGroup && root.isAttachedToWindow() && ((ViewGroup) root).getChildAt(0) instanceof TextView
					&& "菜单".equals(((TextView) ((ViewGroup) root).getChildAt(0)).getText().toString())) {
				return (ViewGroup) root;
			}
		}
		return null;
	}

	@Test
	public void userInfoCommandsAnswerForTheLoggedInAccountAndNotifyZoneReachesTheServer() throws Exception {
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		host.init(null);
		host.call(Commands.IsUCVip, null);
		// Before any login, the VIP query answers with code -2.
		assertEquals("IsUCVip -2 sid失效", host.await("IsUCVip"));

		LoginServices.Account player = host.server.login.addAccount("player1", "secret1");
		host.server.users.setVipLevel(player, 3);
		host.server.users.addFriends(player, host.server.login.addAccount("friend1", "secret2"));
		host.call(Commands.Login, null);
		host.typeLogin("player1", "secret1");
		host.await("Login 0");
		host.answers.clear();

		host.call(Commands.IsUCVip, null);
		// substring(10) cuts the 10-character prefix "IsUCVip 0 " to leave the JSON payload; 15
		// and 22 below are the lengths of the "GetUCVipInfo 0 " and "GetUCZoneFriendList 0 "
		// prefixes.
		assertTrue(new JSONObject(host.await("IsUCVip 0 ").substring(10)).getBoolean("isVip"));
		host.call(Commands.GetUCVipInfo, null);
		assertEquals(3, new JSONObject(host.await("GetUCVipInfo 0 ").substring(15)).getInt("vipLevel"));
		host.call(Commands.GetUCZoneFriendList, null);
		JSONObject friends = new JSONObject(host.await("GetUCZoneFriendList 0 ").substring(22));
		assertEquals("friend1", friends.getJSONArray("friends").getJSONObject(0).getString("nickName"));

		// data missing or not JSON: refused, nothing sent
		Bundle zone = new Bundle();
		assertEquals("data不是JSON对象", host.call(Commands.NotifyZone, zone).getString("msg"));
		zone.putString("data", "S2");
		assertEquals("data不是JSON对象", host.call(Commands.NotifyZone, zone).getString("msg"));
		// Only a JSON object is sent: it goes out as a gameData request with category zone and the
		// object as its content.
		zone.putString("data", "{\"zoneId\":2,\"zoneName\":\"S2\"}");
		host.call(Commands.NotifyZone, zone);
		assertTrue(host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !host.server.received("ucid.game.gameData").isEmpty();
			}
		}));
		JSONObject sent = host.server.received("ucid.game.gameData").get(0);
		assertEquals("zone", sent.getString("category"));
		assertEquals(2, sent.getJSONObject("content").getInt("zoneId"));
	}

	@Test
	public void theTitleBarsGuideButtonOpensAndClosesTheGuideTapAfterTap() throws Exception {
		String forum = host.server.getUrl() + "/forum";
		// A single navigation menu entry pointing at the server's /forum url becomes the guide
		// item that the test clicks at the end.
		host.server.clientConfig.put("navigationConfig", new JSONObject().put("menus", new JSONArray()
				.put(new JSONObject().put("productId", "p1").put("business", "forum").put("url", forum).put("name", "论坛"))));
		host.init(null);
		WebView page = host.openPage(Commands.EnterUserCenter, null);
		// setUIConfig with a visible top bar brings up the title bar whose NavButton toggles the
		// guide.
		host.exec(page, "CommonService", "setUIConfig", "{\"topBar\":{\"text\":\"个人中心\",\"visible\":true}}");
		NavButton left = host.findShown(NavButton.class);
		tap(left);
		host.idle();
		// The guide is looked up by id 2 in the SDK activity. Once closed, it is removed rather
		// than hidden, so later lookups give null.
		View guide = host.sdkActivity().findViewById(2);
		assertTrue(guide.isShown());
		// each tap waits for the guide's animation, then the button takes the next one
		tap(left);
		// Idling for a second lets the closing animation end, so the guide is gone before the next
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(host.sdkActivity().findViewById(2));
		tap(left);
		host.idle();
		assertTrue(host.sdkActivity().findViewById(2).isShown());

		// a guide item opens its page in the same window
		host.findShown(GuideItemView.class).performClick();
		host.idle();
		assertNull(host.sdkActivity().findViewById(2));
		// The item's url loads into the existing page, not into a new WebView.
		assertEquals(forum, shadowOf(page).getLastLoadedUrl());
	}

	/** The page's file chooser, answered by the SDK activity's result for it */
	private void choose(WebView page, Intent answer, final List<Uri> chosen) {
		// Calls the page's WebChromeClient directly with minimal FileChooserParams. The SDK then
		// starts an activity for result, and that request is answered below with RESULT_OK and the
		// given intent.
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				// A null array is recorded as null; otherwise only the first URI is kept.
				chosen.add(value == null ? null : value[0]);
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
		});
		// The started request is taken from the shadow so that receiveResult answers it with the
		// same request code the SDK used.
		Intent request = shadowOf(host.sdkActivity()).getNextStartedActivityForResult().intent;
		shadowOf(host.sdkActivity()).receiveResult(request, Activity.RESULT_OK, answer);
	}

	private static void tap(View view) {
		// Down and up carry the same timestamp and the point (1, 1), so the view sees a tap with
		// no movement.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
