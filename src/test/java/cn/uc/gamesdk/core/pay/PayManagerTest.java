/*
 * Checks two ways PayManager answers through the main looper, so each test idles the looper before
 * checking. notifyPayResult calls the game's payListener with the status and the same OrderInfo.
 * The third-party pay call, with no plugin present, sends a single message with what -1 to the
 * given Handler.
 */
package cn.uc.gamesdk.core.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.info.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	@Test
	public void notifyPayResultReachesGamePayListener() {
		final List<Object> got = new ArrayList<Object>();
		PayManager.payListener = new UCCallbackListener<OrderInfo>() {
			public void callback(int statusCode, OrderInfo data) {
				got.add(statusCode);
				got.add(data);
			}
		};
		OrderInfo order = new OrderInfo();
		PayManager.notifyPayResult(order, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, got.size());
		assertEquals(1, got.get(0));
		// The same OrderInfo instance reaches the listener, not an equal one.
		assertSame(order, got.get(1));
	}

	@Test
	public void alipayWithoutPluginAnswersNeedsInstall() {
		final List<Integer> what = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				what.add(msg.what);
			}
		};
		// No pay plugin exists in the Robolectric application, so the call answers with exactly
		// one message.
		PayManager.alipay(RuntimeEnvironment.getApplication(), "partner=\"1\"", handler);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, what.size());
		assertEquals(-1, (int) what.get(0));
	}
}
