/*
 * Checks that PostLoginHook.run requests the after-login notices from msg.notice.list only while
 * the afterLogin switch is on. run sends its requests off the calling thread, so the test waits
 * for a first request and then a little longer for late ones. Requests without msgType are counted
 * as after-login ones, and the sid of the one sent is checked.
 */
package cn.uc.gamesdk.core.hook;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.HostConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PostLoginHookTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		SdkGlobals.sid = "sid-1";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void afterLoginSwitchFetchesTheAfterLoginNotices() throws Exception {
		SwitchStore.putBoolean("afterLogin", false);
		PostLoginHook.run();
		SwitchStore.putBoolean("afterLogin", true);
		PostLoginHook.run();

		// Waits about five seconds at most for a first request; the extra 200 ms lets the second
		// run's requests arrive before counting.
		for (int i = 0; i < 100 && server.received("msg.notice.list").isEmpty(); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		// the game notices (msgType 1) are fetched after every login; the after-login notices only when switched on
		List<JSONObject> afterLogin = new ArrayList<JSONObject>();
		for (JSONObject request : server.received("msg.notice.list")) {
			if (!request.has("msgType")) {
				afterLogin.add(request);
			}
		}
		// Two runs but one after-login request: the run with the switch off sent none.
		assertEquals(1, afterLogin.size());
		assertEquals("sid-1", afterLogin.get(0).getString("sid"));
	}
}
