/*
 * Exercises the WebBridge object a page gets on the BridgeView's WebView. One call is synchronous,
 * and its answer is exec's return value; one is asynchronous, and its answer arrives later as
 * evaluated JavaScript. The tests also cover the error answers for an unknown service, an unknown
 * action and malformed arguments. The server created in setUp receives the asynchronous request so
 * the test can inspect what was sent. tearDown finishes the view, drains the main looper, resets
 * SdkGlobals.sid and stops the server, so no state carries into other tests.
 */
package cn.uc.gamesdk.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.container.BridgeView;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private StandInServer server;
	private BridgeView view;
	/** The object a page reaches as window.ucgamesdkBridge */
	private WebBridge page;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CoreDispatcher.getInstance().register(activity.getApplicationContext(), CoreDispatcher.MVE, null, null);
		view = new BridgeView(activity, new Bundle());
		view.addView();
		page = (WebBridge) shadowOf(view.webView).getJavascriptInterface(WebBridge.JS_INTERFACE_NAME);
	}

	@After
	public void tearDown() {
		view.finish();
		shadowOf(Looper.getMainLooper()).idle();
		SdkGlobals.sid = "";
		server.stop();
	}

	/**
	 * Depth-first search for a TextView whose text equals the string; the first match found
	 * decides the result through isShown, so a hidden first match gives false even if a later one
	 * is visible. A view that is not a ViewGroup ends the loop at once because the instanceof
	 * check sits in the loop condition.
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
	public void pageCallsReachServicesAndGetTheirResults() throws Exception {
		// synchronous: the answer is the return value, the effect lands on the window
		String answer = page.exec("CommonService", "setUIConfig", "{\"topBar\":{\"text\":\"充值\",\"visible\":true}}", "c1");
		assertTrue(new JSONObject(answer).getBoolean("success"));
		assertTrue(shows(view.getRootLayout(), "充值"));

		// asynchronous: empty answer now, the server's reply later through the page callback
		SdkGlobals.sid = "sid-1";
		assertEquals("", page.exec("SdkServerService", "callSdkServer",
				"{\"url\":\"" + server.getUrl() + "\",\"service\":\"ucid.game.echo\",\"data\":{\"k\":\"v\"}}", "c2"));
		String script = null;
		// Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
		// a reply posted to it gets run and evaluated on the WebView.
		for (int i = 0; i < 250 && script == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			script = shadowOf(view.webView).getLastEvaluatedJavascript();
		}
		assertTrue(script, script.startsWith("ucgamesdk.callbackSuccess(\"c2\",{"));
		// The text between the first '{' and the last ')' is the reply object passed to
		// callbackSuccess, and its code must be 1.
		assertEquals(1, new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf(')'))).getInt("code"));
		JSONObject sent = server.received("ucid.game.echo").get(0);
		assertEquals("v", sent.getString("k"));
		// The bridge added the current sid to the data the page sent, next to the page's own field
		// k.
		assertEquals("sid-1", sent.getString("sid"));
	}

	@Test
	public void unknownCallsAndBadArgumentsAnswerErrors() throws Exception {
		JSONObject noService = new JSONObject(page.exec("NoService", "run", "{}", "c1"));
		assertFalse(noService.getBoolean("success"));
		assertTrue(noService.getString("msg").endsWith("not found"));
		// An unknown action on a known service gets the same not-found ending as an unknown
		// service.
		assertTrue(new JSONObject(page.exec("PhoneService", "noSuchAction", "{}", "c2")).getString("msg").endsWith("not found"));
		// Malformed JSON arguments give a message that starts with the Method= prefix rather than
		// a not-found answer.
		assertTrue(new JSONObject(page.exec("CommonService", "setUIConfig", "{oops", "c3")).getString("msg").startsWith("Method=exec"));
	}
}
