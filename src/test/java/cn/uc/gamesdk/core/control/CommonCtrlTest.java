/*
 * Checks CommonCtrl.callServer, which sends a service call described by a JSON object and returns
 * an HttpResponse. setUp points the api and ucid hosts at the local server and sets
 * SdkGlobals.sid, so the server records what each call sent.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommonCtrlTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		HostConfig.setHost("ucid", server.getUrl());
		SdkGlobals.sid = "sid-now";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void callServerSendsServiceWithSidOverwritten() throws Exception {
		// The data carries an outdated sid; callServer replaces it with SdkGlobals.sid and keeps
		// the other fields.
		JSONObject param = new JSONObject().put("service", "ucid.user.info")
				.put("data", new JSONObject().put("sid", "sid-old").put("field", "nickName"));
		HttpResponse withData = CommonCtrl.callServer(param);
		// no "data" at all still sends the sid
		HttpResponse withoutData = CommonCtrl.callServer(new JSONObject().put("service", "ucid.user.info"));

		assertTrue(withData.isSuccess());
		assertTrue(withoutData.isSuccess());
		List<JSONObject> got = server.received("ucid.user.info");
		assertEquals(2, got.size());
		assertEquals("sid-now", got.get(0).getString("sid"));
		assertEquals("nickName", got.get(0).getString("field"));
		assertEquals("sid-now", got.get(1).getString("sid"));
		// Without data, the sent object holds the sid alone, a single key.
		assertEquals(1, got.get(1).length());
	}

	@Test
	public void callServerTurnsBadRequestIntoFailureResponse() throws Exception {
		// the given url wins over the configured host, and can't be reached
		HttpResponse unreachable = CommonCtrl.callServer(new JSONObject()
				.put("url", "http://127.0.0.1:1").put("service", "ucid.user.info"));

		assertFalse(unreachable.isSuccess());
		// An unreachable url yields a failed response with code -3 instead of an exception, and
		// the configured server receives nothing.
		assertEquals(-3, unreachable.getCode());
		assertTrue(server.received("ucid.user.info").isEmpty());
	}
}
