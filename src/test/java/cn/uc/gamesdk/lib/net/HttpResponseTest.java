package cn.uc.gamesdk.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.net.params.PasswordLoginParams;
import cn.uc.gamesdk.lib.net.params.RefreshLoginParams;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpResponseTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		server = new StandInServer(0);
		HostConfig.setHost("api", server.getUrl());
		HostConfig.setHost("ucid", server.getUrl());
		server.login.addAccount("player1", "secret");
		// Asserted here so that a key failure shows up in setUp and not later as a refused login.
		assertTrue(RsaCipher.refreshKey());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private HttpResponse login() throws Exception {
		PasswordLoginParams params = new PasswordLoginParams();
		params.setAccount("player1");
		// Encrypted with the key refreshed in setUp.
		params.setPassword(RsaCipher.encrypt(1, "secret"));
		params.setEncryptType(1);
		return ApiClient.request("ucid.user.login", params, "core_4.1.4");
	}

	@Test
	public void loginReplyGatesReadTheServerFlags() throws Exception {
		HttpResponse open = login();
		assertTrue(open.isSuccess());
		assertFalse(open.isAlphaTest());
		assertTrue(open.isServerOpen());
		// With no notice set, the notify info still exists, but it is marked as not to be shown.
		assertFalse(open.getNotifyInfo().show);

		server.login.alphaTest = true;
		server.login.serverOpen = false;
		server.login.notice = "维护公告";
		HttpResponse gated = login();
		assertTrue(gated.isAlphaTest());
		assertFalse(gated.isServerOpen());
		assertTrue(gated.getNotifyInfo().show);
		// A notice on its own does not make the notify forced.
		assertFalse(gated.isForceNotify());
		assertEquals("维护公告", gated.getNotifyContent());
	}

	@Test
	public void refreshedSidRetiresTheOldOne() throws Exception {
		String sid = login().getData().getString("sid");
		RefreshLoginParams params = new RefreshLoginParams();
		params.setSid(sid);
		HttpResponse refreshed = ApiClient.request("ucid.user.refreshLogin", params, "core_4.1.4");
		assertTrue(refreshed.isSuccess());
		// Each refresh must hand out a sid different from the one it was given.
		assertFalse(sid.equals(refreshed.getData().getString("sid")));

		HttpResponse stale = ApiClient.request("ucid.user.refreshLogin", params, "core_4.1.4");
		assertTrue(stale.isSidInvalid());
	}
}
