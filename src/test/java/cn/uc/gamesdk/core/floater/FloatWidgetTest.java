/*
 * Drives FloatWidget, the floating button added to the game activity's window, through
 * Robolectric's main looper. create builds the widget and keeps it in the static current field.
 * The window add and the timed moves are posted, so each step idles the looper before asserting.
 * The menu lists only switched-on items from FloatMenuManager and hands the clicked key to the
 * callback. hidden is static and reset in setUp, and destroy in tearDown removes any widget a test
 * left.
 */
package cn.uc.gamesdk.core.floater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity to resumed, so it has a window the button can be added to.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkGlobals.context = activity.getApplicationContext();
		FloatWidget.hidden = false;
	}

	@After
	public void tearDown() {
		FloatWidget.destroy();
	}

	@Test
	public void buttonIsAddedToGameWindowAndFollowsConfig() throws Exception {
		// Set before create: after 2 idle seconds the button goes back to the side, and after 3 it
		// turns half transparent, as the idleFor steps check.
		FloatMenuManager.setTimeToSide(2);
		FloatMenuManager.setTimeToTransparent(3);
		FloatMenuManager.setSwitch("forum", false);
		FloatMenuManager.setShowMenuItems(new JSONArray()
				.put(new JSONObject().put("key", "userCenter").put("name", "个人中心"))
				.put(new JSONObject().put("key", "forum").put("name", "论坛")));
		final List<String> clicked = new ArrayList<String>();
		FloatWidget.create(activity, new Callback<String>() {
			public void callback(Integer code, String key) {
				clicked.add(key);
			}
		});
		// Runs the posted window add; before it root is not attached.
		shadowOf(Looper.getMainLooper()).idle();
		FloatWidget widget = FloatWidget.current;
		assertTrue(widget.root.isAttachedToWindow());
		assertEquals(View.VISIBLE, widget.root.getVisibility());

		// a tap opens the menu with the switched-on items only
		touch(widget.button, MotionEvent.ACTION_DOWN, 5);
		touch(widget.button, MotionEvent.ACTION_UP, 5);
		// Two items are configured but forum is switched off, so one child remains.
		assertEquals(1, widget.menu.getChildCount());
		widget.menu.getChildAt(0).performClick();
		assertEquals("[userCenter]", clicked.toString());

		// dragged off the edge, then idle for the configured times: back to the side, half transparent
		touch(widget.button, MotionEvent.ACTION_DOWN, 5);
		touch(widget.button, MotionEvent.ACTION_MOVE, 105);
		touch(widget.button, MotionEvent.ACTION_UP, 105);
		// Moving from x 5 to x 105 shifts the window's x by the 100-pixel difference.
		assertEquals(100, ((WindowManager.LayoutParams) widget.root.getLayoutParams()).x);
		// After 2 seconds x is back to 0 but alpha is still 1; one more second reaches the
		// 3-second mark and alpha 0.5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, ((WindowManager.LayoutParams) widget.root.getLayoutParams()).x);
		assertEquals(1f, widget.root.getAlpha(), 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.5f, widget.root.getAlpha(), 0f);

		FloatWidget.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(widget.root.isAttachedToWindow());
		assertNull(FloatWidget.current);
	}

	@Test
	public void configuredHiddenButtonStaysHiddenOnShow() {
		FloatWidget.hidden = true;
		FloatWidget.create(activity, null);
		// show must respect hidden and leave the root GONE.
		FloatWidget.show();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, FloatWidget.current.root.getVisibility());
	}

	/**
	 * Down time and event time are both now, y stays 5 and meta state 0, so only x differs between
	 * calls.
	 */
	private static void touch(View v, int action, float x) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 5, 0));
	}
}
