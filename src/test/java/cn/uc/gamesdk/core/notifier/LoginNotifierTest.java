/*
 * Checks that LoginNotifier passes login results to loginListener in the order given and exit
 * results to logoutListener. notifyResult queues a result, and flush delivers the queue at once. A
 * flush posted to the main looper delivers what is queued later, so the test idles the looper to
 * run it.
 */
package cn.uc.gamesdk.core.notifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginNotifierTest {

	private static UCCallbackListener<String> recorder(final List<String> got) {
		return new UCCallbackListener<String>() {
			@Override
			public void callback(int statusCode, String data) {
				got.add(statusCode + ":" + data);
			}
		};
	}

	@Test
	public void loginResultsReachTheKeptListenerInOrderAndLogoutGoesToItsOwn() {
		List<String> login = new ArrayList<String>();
		List<String> logout = new ArrayList<String>();
		LoginNotifier.loginListener = recorder(login);
		LoginNotifier.logoutListener = recorder(logout);

		LoginNotifier.notifyResult(0, "ok");
		LoginNotifier.notifyResult(-600, "登录退出");
		// Delivers the first two results now, in order.
		LoginNotifier.flush();
		// a result with no flush after it is delivered by the posted flush
		LoginNotifier.notifyResult(-10, "no url");
		shadowOf(Looper.getMainLooper()).idle();
		LoginNotifier.notifyExit(0, "退出登录");

		// "no url" comes last because it was queued after the explicit flush and delivered on the
		// looper idle.
		assertEquals("[0:ok, -600:登录退出, -10:no url]", login.toString());
		assertEquals("[0:退出登录]", logout.toString());
	}
}
