package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Commands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a game that loads the library and plays it against the server stand-in, printing each
 * answer. Run it with {@code mvn -B test -Dtest=ExampleGame}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = new GameHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Both print helpers return their argument, so a result can be printed and asserted in one
	 * expression.
	 */
	private Bundle print(String command, Bundle result) {
		System.out.println(command + " -> " + result);
		return result;
	}

	private String print(String answer) {
		System.out.println(answer);
		return answer;
	}

	@Test
	public void playsTheGame() throws Exception {
		// The account must exist before the login window submits it.
		host.server.login.addAccount("player1", "secret1");
		// phone and SMS-code login off: the first login window is the own-account one
		host.server.clientConfig.put("phoneLoginSwitch", 0).put("smsCodeSwitch", 0);

		Bundle init = new Bundle();
		init.putInt("gameId", 1001);
		print("InitSdk", host.call(Commands.InitSdk, init));
		assertEquals("InitSdk 0 初始化成功", print(host.await("InitSdk")));

		host.call(Commands.SetLogoutNotifyListener, null);
		print("Login", host.call(Commands.Login, null));
		host.typeLogin("player1", "secret1");
		// Login answers twice, first with code 0 and then with -600. await searches every stored
		// answer by prefix, so the two are found whatever their order, and neither is asserted.
		print(host.await("Login 0"));
		print(host.await("Login -600"));

		// GetSid answers in its returned bundle at once, so no await is needed.
		Bundle sid = print("GetSid", host.call(Commands.GetSid, null));
		assertFalse(sid.getString("sid").isEmpty());

		Bundle data = new Bundle();
		data.putString("category", "loginGameRole");
		// The role data goes as one JSON string under "data", not as separate bundle entries.
		data.putString("data", "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"zoneId\":1,\"zoneName\":\"S1\"}");
		assertEquals(0, print("SubmitExtendData", host.call(Commands.SubmitExtendData, data)).getInt("status"));

		Bundle pay = new Bundle();
		pay.putFloat("amount", 6f);
		pay.putString("transactionNumCP", "order-1");
		assertEquals(0, print("Pay", host.call(Commands.Pay, pay)).getInt("status"));
		print("EnterUserCenter", host.call(Commands.EnterUserCenter, null));

		print("CreateFloatButton", host.call(Commands.CreateFloatButton, null));
		print("ShowFloatButton", host.call(Commands.ShowFloatButton, null));
		print("DestroyFloatButton", host.call(Commands.DestroyFloatButton, null));

		print("Logout", host.call(Commands.Logout, null));
		// The logout notice reaches the listener passed with SetLogoutNotifyListener, so its
		// answer is stored under that command and not under Logout.
		assertEquals("SetLogoutNotifyListener 0 退出登录", print(host.await("SetLogoutNotifyListener")));

		print("ExitSdk", host.call(Commands.ExitSdk, null));
		print(host.await("ExitSdk"));
		System.out.println("server got: " + host.server.received("ucid.user.login").size() + " login(s), "
				+ host.server.received("ucid.game.gameData").size() + " game data");
	}
}
