package cn.uc.gamesdk.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.net.params.RefreshLoginParams;
import cn.uc.gamesdk.lib.net.request.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		HostConfig.setHost("ucid", server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void systemConfigSucceedsAndIsCached() throws Exception {
		RequestParams params = new RequestParams();
		params.setDebug(false);
		HttpResponse response = ApiClient.request(HostConfig.getApiHost(), "system.config", params, true, "core_4.1.4");

		assertTrue(response.isSuccess());
		JSONObject data = response.getData();
		assertEquals(server.getUrl(), data.getJSONArray("host").getJSONObject(0).getString("url"));
		assertFalse(data.getJSONObject("clientConfig").getString("securityKey").isEmpty());
		// assertSame, not assertEquals: the cache must hand back the very response object that
		// request returned, looked up by service name.
		assertSame(response, CacheManager.getInstance().getResponse("system.config", false));
		// The serialised form keeps the reply's code, 1 for this successful reply.
		assertEquals(1, response.toJson().getInt("code"));
	}

	@Test
	public void asyncRequestAnswersOnMainLooper() throws Exception {
		// A one-slot array lets the anonymous callback store the response, which a local variable
		// would not allow.
		final HttpResponse[] result = new HttpResponse[1];
		RequestParams params = new RequestParams();
		params.setSid("s1");
		ApiClient.requestAsync("ucid.user.ping", params, new Callback<HttpResponse>() {
			@Override
			public void callback(Integer code, HttpResponse response) {
				// The request runs off the main thread, but its answer must be delivered on the
				// main looper.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				result[0] = response;
			}
		}, "core_4.1.4");

		// Up to 100 rounds of 50 ms, about five seconds. The sleep gives the background request
		// time, and idle() runs whatever has been posted to the main looper, which is where the
		// callback is delivered.
		for (int i = 0; i < 100 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null here means no callback came within the five seconds.
		assertNotNull(result[0]);
		assertTrue(result[0].isSuccess());
		assertEquals("s1", server.received("ucid.user.ping").get(0).getString("sid"));
	}

	@Test
	public void failuresBecomeFailureResponses() throws Exception {
		server.failService("ucid.user.refreshLogin", 150);
		HttpResponse serverError = ApiClient.request("ucid.user.refreshLogin", new RefreshLoginParams(), "core_4.1.4");
		assertFalse(serverError.isSuccess());
		assertEquals(150, serverError.getCode());
		assertNull(serverError.getData());

		// A reply that is not JSON still parses, to code 99, instead of throwing.
		HttpResponse badReply = HttpResponse.parse("<html>busy</html>");
		assertEquals(99, badReply.getCode());

		// Cancelled before execute: the call must end with -11 and send nothing, which the empty
		// received log for the login service confirms.
		ApiClient cancelled = new ApiClient();
		cancelled.cancel();
		assertEquals(-11, cancelled.execute("ucid.user.login", null, "core_4.1.4").getCode());
		assertTrue(server.received("ucid.user.login").isEmpty());

		server.stop();
		HttpResponse unreachable = ApiClient.request("ucid.user.refreshLogin", new RefreshLoginParams(), "core_4.1.4");
		assertFalse(unreachable.isSuccess());
		assertEquals(-3, unreachable.getCode());
	}
}
