/*
 * Runs the SDK's server and pay bridge services end to end through GameHost, whose server holds a
 * login account, client config and notice list. Pages are opened with host.openPage and actions
 * run with host.exec, while call() invokes SdkServerService directly with no page. The tests check
 * what reached the server, the key refresh and single retry on code 133, the answer for 134, the
 * automatic notice popup with its cached list, and the PayService actions. tearDown clears
 * SdkGlobals.sid and stops the host, so each test starts without a session.
 */
package cn.uc.gamesdk.core.bridge.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.WebView;

import cn.uc.gamesdk.core.notice.GameNoticeController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import example.GameHost;

/**
 * The web bridge's server and pay services as a page in the SDK window calls them, and the game
 * notices fetched through them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
		host.server.login.addAccount("player1", "secret1");
		// Config values are put before init so that init reads them.
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);
		host.init(null);
	}

	@After
	public void tearDown() {
		SdkGlobals.sid = "";
		host.stop();
	}

	private static JSONObject call(String service, String data) throws Exception {
		String params = "{\"service\":\"" + service + "\",\"data\":" + data + "}";
		// Builds the {service, data} argument object and calls execute with an empty callback id;
		// the result's message is parsed so callers can read code, msg or success.
		return new JSONObject(new SdkServerService().execute("callSdkServer", new JSONObject(params), "").getMessage());
	}

	@Test
	public void aPageReachesTheServiceWithTheSidAndEncryptedFieldsAndKeepsTheNewSid() throws Exception {
		WebView page = host.openPage(Commands.EnterUserCenter, null);
		// Set after the page opens so the request carries this sid; the answer's new sid must then
		// replace it in SdkGlobals.
		SdkGlobals.sid = "sid-0";
		JSONObject answer = host.exec(page, "SdkServerService", "callSdkServer",
				"{\"service\":\"ucid.user.login\",\"data\":{\"account\":\"player1\",\"password\":\"secret1\"}}");

		assertEquals(1, answer.getInt("code"));
		JSONObject sent = host.server.received("ucid.user.login").get(0);
		assertEquals("sid-0", sent.getString("sid"));
		// The password field reaches the server changed, not as the typed value.
		assertNotEquals("secret1", sent.getString("password"));
		assertEquals(answer.getJSONObject("data").getString("sid"), SdkGlobals.sid);
	}

	@Test
	public void aRejectedKeyIsRefreshedAndTheCallRetriedOnceAnd134AnswersItsMessage() throws Exception {
		// a key the server no longer has: 133, a new key, the same call again
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A freshly generated public key is one the server does not hold, so the first login gets
		// 133, triggers a key refresh and is sent once more, which gives two received requests for
		// one call.
		generator.initialize(1024);
		RsaCipher.setKey(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()));
		assertEquals(1, call("ucid.user.login", "{\"account\":\"player1\",\"password\":\"secret1\"}").getInt("code"));
		assertEquals(2, host.server.received("ucid.user.login").size());

		// When every attempt fails with 133, the single retry fails too: two more requests, four
		// in all, and the page sees the network error message.
		host.server.failService("ucid.user.login", 133);
		assertEquals("网络错误。", call("ucid.user.login", "{\"account\":\"player1\",\"password\":\"secret1\"}").getString("msg"));
		assertEquals(4, host.server.received("ucid.user.login").size());

		// Code 134 is not answered with the network error; it gives success false and its own
		// password-check message.
		host.server.failService("ucid.user.changePassword", 134);
		JSONObject answer = call("ucid.user.changePassword", "{\"newPassword\":\"a\",\"oldPassword\":\"b\"}");
		assertFalse(answer.getBoolean("success"));
		assertEquals("验证失败，请重新输入密码！", answer.getString("msg"));
	}

	@Test
	public void theFirstAutoNoticePopsUpAfterLoginAndTheListIsKeptFiveMinutes() throws Exception {
		// Clears GameNoticeController's static state left by other tests before any notice is
		// fetched.
		GameNoticeController.reset();
		host.server.login.addNotice(new JSONObject().put("content", "活动").put("contentDetail", "周末双倍").put("priority", 5));
		// Only this second notice is marked isAuto, and it is the one expected in the popup even
		// though the first has a different priority.
		host.server.login.addNotice(new JSONObject().put("content", "维护").put("contentDetail", "今晚维护").put("priority", 1).put("isAuto", true));
		host.call(Commands.Login, null);
		host.typeLogin("player1", "secret1");
		host.await("Login 0");
		// The popup appears asynchronously after login, so the test waits until the newest dialog
		// carries the expected title.
		host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && "维护".equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("维护", shadowOf(dialog).getTitle().toString());
		assertEquals("今晚维护", shadowOf(dialog).getMessage().toString());
		List<JSONObject> sent = host.server.received("msg.notice.list");
		// The latest notice-list request asked for msgType 1 with the current session's sid.
		assertEquals(1, sent.get(sent.size() - 1).getInt("msgType"));
		assertEquals(SdkGlobals.sid, sent.get(sent.size() - 1).getString("sid"));

		// once per login, from the list kept for five minutes
		assertEquals("{\"title\":\"维护\",\"content\":\"今晚维护\",\"showDialog\":false}", String.valueOf(notice()));
		assertEquals(sent.size(), host.server.received("msg.notice.list").size());

		// five minutes later the fetch fails: no notice, and none from the old list after it
		Field lastFetch = GameNoticeController.class.getDeclaredField("lastFetchTime");
		lastFetch.setAccessible(true);
		lastFetch.setLong(null, 0);
		host.server.failService("msg.notice.list", 10);
		assertNull(notice());
		// Asking again shows the null answer persists after the failed fetch.
		assertNull(notice());
	}

	/**
	 * Calls getNotice and blocks until its callback runs or 15 seconds pass; the list is read and
	 * notified under one lock, and the isEmpty check keeps a callback that ran before wait from
	 * being missed. If nothing arrives in time, get(0) throws IndexOutOfBoundsException.
	 */
	private static JSONObject notice() throws InterruptedException {
		final List<JSONObject> got = new ArrayList<JSONObject>();
		GameNoticeController.getNotice(null, new Callback<JSONObject>() {
			@Override
			public void callback(Integer code, JSONObject notice) {
				synchronized (got) {
					got.add(notice);
					got.notify();
				}
			}
		});
		synchronized (got) {
			if (got.isEmpty()) {
				got.wait(15000);
			}
		}
		return got.get(0);
	}

	@Test
	public void payPageActionsAnswerTheirRules() throws Exception {
		WebView page = host.openPage(Commands.Pay, new Bundle());

		// A 15-character key is refused; the next call uses 16 characters.
		assertEquals("key格式不对", host.exec(page, "PayService", "aesEncrypt", "{\"key\":\"0123456789abcde\",\"plaintext\":\"x\"}").getString("msg"));
		String key = "0123456789abcdef";
		String ciphertext = host.exec(page, "PayService", "aesEncrypt", "{\"key\":\"" + key + "\",\"plaintext\":\"订单\"}")
				.getJSONObject("data").getString("ciphertext");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The ciphertext decrypts as AES-CBC with PKCS5 padding, using the key bytes also as the
		// IV; the MIME decoder tolerates line breaks in the Base64 text.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
		assertEquals("订单", new String(aes.doFinal(Base64.getMimeDecoder().decode(ciphertext)), "UTF-8"));

		// without Alipay's SDK and plugin
		assertEquals(new JSONArray().put("alixPay").put("cmccPay").put("aesEncrypt").toString(),
				host.exec(page, "PayService", "getSupports", "{}").getJSONArray("data").toString());
		assertEquals("不存在支付宝智能SDK", host.exec(page, "PayService", "simpleAlipay", "{\"payInfo\":\"p\"}").getString("msg"));
		JSONObject alix = host.exec(page, "PayService", "alixPay", "{\"payInfo\":\"p\"}");
		// alixPay fails with code -9 and a message asking for the plugin to be installed.
		assertEquals(-9, alix.getInt("code"));
		assertTrue(alix.getString("msg").contains("支付宝插件需要安装"));
	}
}
