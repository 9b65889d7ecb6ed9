/*
 * Drives PhoneService.smsSendMessage the way a page does, through the WebBridge object on a
 * BridgeView's WebView, and checks both the answer JSON and what the shadow SmsManager recorded.
 * setUp registers CoreDispatcher before it builds the view. It attaches the view so the interface
 * can be read off its WebView, and it clears the recorded send so one test cannot pass on
 * another's message. Each test sets the SIM state and the SEND_SMS permission itself before
 * calling exec.
 */
package cn.uc.gamesdk.core.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.container.BridgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A page's smsSendMessage through the bridge */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {
	/**
	 * Page arguments for every send; the recorded destination and text are compared against these
	 * two fields.
	 */
	private static final String SEND = "{\"dstAddr\":\"10086\",\"text\":\"hello\"}";
	private BridgeView view;
	private WebBridge page;
	private TelephonyManager telephony;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CoreDispatcher.getInstance().register(activity.getApplicationContext(), CoreDispatcher.MVE, null, null);
		view = new BridgeView(activity, new Bundle());
		view.addView();
		// The lookup happens only after addView, because the interface is read from the WebView
		// the view holds; the cast expects the registered object to be a WebBridge.
		page = (WebBridge) shadowOf(view.webView).getJavascriptInterface(WebBridge.JS_INTERFACE_NAME);
		telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Clearing the recorded parameters keeps an earlier send from leaving a value behind for
		// the final null check in the error test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		view.finish();
		// Idling the main looper after finish lets work posted during teardown run before the next
		// test builds a fresh activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageSendsAnSms() throws Exception {
		// Both conditions for a send are set to passing values; the success flag alone would not
		// prove a message left, so the recorded destination and text are checked too.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
		assertTrue(new JSONObject(page.exec("PhoneService", "smsSendMessage", SEND, "c1")).getBoolean("success"));
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void noSimOrNoPermissionAnswersTheError() throws Exception {
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
		// With the permission granted, an absent SIM alone refuses the send, and the answer
		// carries the SIM message.
		JSONObject noSim = new JSONObject(page.exec("PhoneService", "smsSendMessage", SEND, "c1"));
		assertFalse(noSim.getBoolean("success"));
		assertEquals("SIM卡不可用", noSim.getString("msg"));

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// The SIM is made ready again so the permission is the only failing condition, which keeps
		// the two messages apart.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.SEND_SMS");
		JSONObject noPermission = new JSONObject(page.exec("PhoneService", "smsSendMessage", SEND, "c2"));
		assertFalse(noPermission.getBoolean("success"));
		assertEquals("应用程序没有发送短信的权限", noPermission.getString("msg"));
		// Neither refused call reached SmsManager, so nothing was recorded after setUp cleared it.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
