/*
 * Checks that ExternalDataCtrl.submitData sends game data to the ucid.game.gameData service with
 * its category, the content object and the current sid. submitData returns before the request
 * arrives, so the test polls the server's record of received requests. setUp points both the "api"
 * and "ucid" hosts at the test server.
 */
package cn.uc.gamesdk.core.externaldata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HostConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalDataCtrlTest {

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
	public void submitDataReachesServerWithContentCategoryAndSid() throws Exception {
		SdkGlobals.sid = "sid-game-1";
		ExternalDataCtrl.submitData("loginGameRole", new JSONObject().put("roleName", "hero").put("roleLevel", 12));

		List<JSONObject> got = server.received("ucid.game.gameData");
		// Polls every 50 ms for at most 100 rounds, about five seconds, then lets assertFalse
		// report a request that never came.
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			Thread.sleep(50);
			got = server.received("ucid.game.gameData");
		}
		assertFalse(got.isEmpty());
		JSONObject data = got.get(0);
		assertEquals("loginGameRole", data.getString("category"));
		assertEquals("hero", data.getJSONObject("content").getString("roleName"));
		assertEquals(12, data.getJSONObject("content").getInt("roleLevel"));
		assertEquals("sid-game-1", data.getString("sid"));
	}
}
