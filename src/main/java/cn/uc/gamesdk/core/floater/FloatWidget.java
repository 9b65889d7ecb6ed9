/*
 * create builds the widget on the UI thread, replaces any earlier one and adds its root to the
 * activity's window manager as the static current instance. show, hide and destroy act on that
 * instance through the same UI-thread hop. While the widget is visible, two runnables posted on
 * root snap it to an edge and fade it after the configured idle times. DragListener moves the
 * window by changing params, and a tap opens a menu of the items FloatMenuManager allows,
 * reporting the chosen key through the callback.
 */
package cn.uc.gamesdk.core.floater;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ui.DimenUtil;

/**
 * 悬浮按钮：加在游戏界面窗口上，可拖动，点击展开悬浮菜单；无操作一段时间后贴边并变半透明。
 */
public class FloatWidget {

	private static final String TAG = "FloatWidget";

	/** 配置 floatHidden 为 1 时不显示悬浮按钮 */
	public static boolean hidden;

	/** 当前的悬浮按钮，没有时为 null */
	static FloatWidget current;

	private final Activity activity;
	private final Callback<String> menuCallback;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	final LinearLayout root;
	final TextView button;
	final LinearLayout menu;

	private final Runnable toSide = new Runnable() {
		public void run() {
			moveToSide();
		}
	};

	private final Runnable toTransparent = new Runnable() {
		public void run() {
			root.setAlpha(0.5f);
		}
	};

	private FloatWidget(Activity activity, Callback<String> menuCallback) {
		this.activity = activity;
		this.menuCallback = menuCallback;

		button = new TextView(activity);
		button.setText("菜单");
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFFFF7A00);
		button.setBackgroundDrawable(circle);
		int size = DimenUtil.dipToPx(48);
		button.setOnTouchListener(new DragListener());

		menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(0xE0333333);
		menu.setVisibility(View.GONE);

		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(button, new LinearLayout.LayoutParams(size, size));
		root.addView(menu);

		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// 不抢焦点，窗口外的触摸仍交给游戏
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Starts at the left edge, since x stays 0, and a third of the way down the screen.
		params.y = activity.getResources().getDisplayMetrics().heightPixels / 3;
	}

	/**
	 * 在游戏界面上创建悬浮按钮，已有的先销毁。floatHidden 为 1 时按钮不显示。
	 *
	 * @param activity 游戏界面
	 * @param menuCallback 点击菜单项时以该项的 key 回调，可为 null
	 */
	public static void create(final Activity activity, final Callback<String> menuCallback) {
		runOnUi(new Runnable() {
			public void run() {
				// Any earlier widget is torn down first, so at most one button is attached at a
				// time.
				destroyNow();
				FloatWidget widget = new FloatWidget(activity, menuCallback);
				try {
					activity.getWindowManager().addView(widget.root, widget.params);
				} catch (Exception e) {
					SdkLogger.report(TAG, "create", "unknown", "添加悬浮按钮失败", e, 2, "core_4.1.4");
					// If adding fails, current stays null because destroyNow already cleared it.
					return;
				}
				// current is assigned only after the window accepted the view.
				current = widget;
				current.setShown(true);
			}
		});
	}

	public static void show() {
		setVisible(true);
	}

	public static void hide() {
		setVisible(false);
	}

	/**
	 * 从游戏界面移除悬浮按钮。
	 */
	public static void destroy() {
		runOnUi(new Runnable() {
			public void run() {
				destroyNow();
			}
		});
	}

	private static void setVisible(final boolean visible) {
		runOnUi(new Runnable() {
			public void run() {
				if (current != null) {
					current.setShown(visible);
				}
			}
		});
	}

	private static void destroyNow() {
		if (current == null) {
			return;
		}
		// Timers are cancelled first so neither runnable fires for a removed view.
		current.cancelTimers();
		try {
			current.activity.getWindowManager().removeView(current.root);
		} catch (IllegalArgumentException e) {
			// 游戏界面的窗口已经不在
			SdkLogger.debug(TAG, "destroy", "悬浮按钮已不在窗口中 " + e.getMessage());
		}
		current = null;
	}

	private static void runOnUi(Runnable task) {
		// Runs inline on the main thread and otherwise posts to SdkGlobals.handler, so every
		// access to current goes through here.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			SdkGlobals.handler.post(task);
		}
	}

	private void setShown(boolean visible) {
		menu.setVisibility(View.GONE);
		// hidden is checked on every show, so a change to it takes effect on the next show call.
		if (visible && hidden) {
			SdkLogger.debug(TAG, "show", "配置为隐藏悬浮按钮");
			visible = false;
		}
		root.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			restartTimers();
		} else {
			cancelTimers();
		}
	}

	private void cancelTimers() {
		root.removeCallbacks(toSide);
		root.removeCallbacks(toTransparent);
	}

	/** 恢复不透明，重新计时贴边和变透明 */
	private void restartTimers() {
		cancelTimers();
		root.setAlpha(1f);
		// Both delays count from the same moment. With the defaults of 8 seconds (8000 ms), the
		// snap and the fade happen together.
		root.postDelayed(toSide, FloatMenuManager.timeToSide * 1000L);
		root.postDelayed(toTransparent, FloatMenuManager.timeToTransparent * 1000L);
	}

	/** 移到较近的左右边缘 */
	private void moveToSide() {
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int width = button.getWidth();
		// Chooses the edge nearer the button's centre. Example: on a 1080 px screen with a 144 px
		// button, x 400 puts the centre at 472, which is below 540, so x becomes 0; x 500 puts it
		// at 572, so x becomes 936.
		params.x = params.x + width / 2 < screenWidth / 2 ? 0 : screenWidth - width;
		updateLayout();
	}

	private void updateLayout() {
		try {
			activity.getWindowManager().updateViewLayout(root, params);
		} catch (IllegalArgumentException e) {
			SdkLogger.debug(TAG, "updateLayout", "悬浮按钮已不在窗口中");
		}
	}

	/** 展开或收起菜单，只列出开关未关闭的菜单项 */
	private void toggleMenu() {
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
			return;
		}
		// The list is rebuilt each time the menu opens, so switch changes made in the meantime
		// show up.
		menu.removeAllViews();
		for (JSONObject item : FloatMenuManager.getShownMenuItems()) {
			final String key = item.optString("key");
			TextView itemView = new TextView(activity);
			itemView.setText(item.optString("name", key));
			itemView.setTextColor(Color.WHITE);
			int padding = DimenUtil.dipToPx(8);
			itemView.setPadding(padding, padding, padding, padding);
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					menu.setVisibility(View.GONE);
					if (menuCallback != null) {
						menuCallback.callback(0, key);
					}
				}
			});
			menu.addView(itemView);
		}
		// With no allowed items the menu stays hidden, and the tap shows nothing.
		if (menu.getChildCount() > 0) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	/** 拖动按钮移动窗口；未拖动的抬起视为点击 */
	private class DragListener implements View.OnTouchListener {
		private float downX, downY;
		private int startX, startY;
		private boolean dragging;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = params.x;
				startY = params.y;
				dragging = false;
				// Touching stops the idle timers and restores full opacity, so the button does not
				// snap or fade while held.
				cancelTimers();
				root.setAlpha(1f);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
				// Movement counts as a drag only past the touch slop. Once dragging has started it
				// continues even for small moves, and the new position is the start position plus
				// the raw-coordinate delta.
				if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
					dragging = true;
					params.x = startX + (int) dx;
					params.y = startY + (int) dy;
					updateLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
					int near = DimenUtil.dipToPx(FloatMenuManager.minToSide);
					// Snaps only when released within minToSide dip of either edge. Example: if
					// near works out to 30 px on a 1080 px screen with a 144 px button, x 20 snaps
					// to 0, x 920 snaps to 936, and x 500 stays.
					if (params.x < near || params.x + button.getWidth() > screenWidth - near) {
						moveToSide();
					}
				} else {
					toggleMenu();
				}
				// Every release restarts the idle timers, whether it ended a drag or a tap.
				restartTimers();
				break;
			default:
				break;
			}
			// All events are consumed, so taps are detected here rather than by a click listener.
			return true;
		}
	}
}
