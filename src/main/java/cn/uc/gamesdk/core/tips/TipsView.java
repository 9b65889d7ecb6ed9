/*
 * Shows a full-width tip banner at the top of the screen as its own non-focusable window.
 * Subclasses supply the content through buildLayout, which runs inside this constructor before
 * subclass field initializers, and refreshLayout. showMessage sets the text and posts scheduleShow
 * to the main thread. That resolves a WindowManager, adds the view, marks it shown and registers
 * it with TipsHolder. destroy removes the view, releases any SdkViewCtrl reference taken to borrow
 * the game activity's window, and clears TipsHolder.
 */
package cn.uc.gamesdk.core.tips;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.tips.manager.TipsHolder;
import cn.uc.gamesdk.core.view.ActivityTracker;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.res.DrawableLoader;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.ContextUtil;

/**
 * Tips窗口。
 * 
 */
public abstract class TipsView extends LinearLayout {
	private static final String TAG = TipsView.class.getSimpleName();
	protected final String backgroundPath = "conf/tipsBackground.9.png";
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	protected TextView messageView;

	/**
	 * 是否借用了游戏界面的窗口，借用时增加了游戏界面的引用计数。
	 */
	private boolean pinned;

	/**
	 * UI线程的Handler。
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * _ucTip是否已添加到窗口中。
	 */
	private volatile boolean shown = false;

	/**
	 * 构造函数。
	 * 
	 * @param context 发起者上下文。
	 * @param windowType WindowManager.LayoutParams中的窗口类型。
	 */
	public TipsView(Context context, int windowType) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setBackgroundDrawable(DrawableLoader.load(backgroundPath));
		setGravity(Gravity.CENTER_VERTICAL);

		// 窗口设置
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.type = windowType;
		// Not focusable, so touches and keys outside the tip still reach the game window.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;

		buildLayout();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableGpu(Canvas canvas) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				if (canvas.isHardwareAccelerated()) {
					setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			} catch (Exception e) {
				SdkLogger.report(TAG, "disableGPU", "unknown", "", e, 2, "core_4.1.4");
			}
		}
	}

	/**
	 * A context that is not an Activity, cannot show windows and is not a toast window borrows the
	 * tracked current activity, with the type changed to TYPE_APPLICATION. With no tracked
	 * activity, SdkGlobals.context is used instead. A finishing activity yields null. The result
	 * is stored so destroy and removeFromWindow remove the view from the same manager.
	 */
	private WindowManager resolveWindowManager() {
		Context context = getContext();
		boolean isToast = WindowManager.LayoutParams.TYPE_TOAST == layoutParams.type;

		if (!(context instanceof Activity) && !ContextUtil.canShowWindow(context) && !isToast) {
			context = ActivityTracker.getInstance().getCurrentContext();
			if (context != null) {
				if (context instanceof IActivityControl && !pinned) {
					// Borrowing the game activity takes one reference on SdkViewCtrl, however
					// often the tip is shown again; destroy releases it through the pinned flag.
					pinned = true;
					SdkViewCtrl.getInstance().acquireRef();
				}
				layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			} else {
				context = SdkGlobals.context;
			}
		}

		WindowManager manager;
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			SdkLogger.error(TAG, "getWindowManager", "要展示Tips的Activity已经关闭");
			manager = null;
		} else {
			manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager = manager;
		}

		return manager;
	}

	private void scheduleShow() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Calling showMessage again before the post runs would otherwise add the same view
				// twice.
				if (!shown) {
					WindowManager windowManager = resolveWindowManager();
					if (windowManager == null) {
						destroy();
					} else {
						try {
							windowManager.addView(TipsView.this, layoutParams);
						} catch (Exception e) {
							SdkLogger.error(TAG, "exeShowTipsView", "展示Tips除错");
							destroy();
							return;
						}
						shown = true;
						TipsHolder.setCurrent(TipsView.this);
					}
				}
			}
		});

	}

	protected abstract void buildLayout();

	public synchronized void setMessage(SpannableString msg) {
		SdkLogger.debug(TAG, "setMessage", "msg = " + msg);
		// Updates the text only while the tip is on screen; otherwise the call is ignored.
		if (shown && messageView != null) {
			refreshLayout();
			messageView.setText(msg);
		}
	}

	protected abstract void refreshLayout();

	/**
	 * 关闭Tips窗口。
	 */
	public synchronized void destroy() {
		SdkLogger.debug(TAG, "destroy", "将要停止_ucTip的显示 ");
		// removeView throws IllegalArgumentException when the view is no longer attached, for
		// example after its activity went away.
		if (shown) {
			try {
				if (windowManager != null) {
					windowManager.removeView(this);
				}
			} catch (IllegalArgumentException e) {
				SdkLogger.debug(TAG, "destroy", "activity已经移除 " + e.getMessage());
			}
		}
		// Hack窗口要减少对游戏UI的引用计数
		if (pinned) {
			pinned = false;
			SdkViewCtrl.getInstance().releaseRef();
		}
		TipsHolder.setCurrent(null);
		shown = false;
	}

	/**
	 * 设置文本并显示_ucTip
	 */
	public synchronized void showMessage(String msg) {
		// The layout is refreshed before the text is set, and the add is posted to the main
		// thread, so this can be called from any thread.
		refreshLayout();
		if (messageView != null && msg != null) {
			messageView.setText(msg);
		}
		scheduleShow();
	}

	/**
	 * _ucTip显示时更新其文本
	 */
	public synchronized void setMessageText(String msg) {
		SdkLogger.debug(TAG, "setMessage", "msg = " + msg);
		if (shown && messageView != null) {
			refreshLayout();
			messageView.setText(msg);
		}
	}

	/**
	 * 不设置文本，直接显示_ucTip
	 */
	public synchronized void clearMessage() {
		// Shows the tip again with whatever text it already holds.
		showMessage(null);
	}

	/**
	 * 判断_ucTip是否正在显示
	 */
	public synchronized boolean isTipShowing() {
		return shown;
	}

	/**
	 * 将_ucTip中的View从Window中移除
	 */
	public synchronized void removeFromWindow() {
		// Unlike destroy, this keeps the pinned reference, which stays held until destroy runs.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (shown) {
					if (windowManager != null) {
						windowManager.removeView(TipsView.this);
					}
					shown = false;
				}
			}
		});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Deferred to the main thread so the layout is refreshed for the new configuration.
		handler.post(new Runnable() {
			public void run() {
				if (messageView != null) {
					refreshLayout();
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		// Detachment by any path, including the window going away, resets shown and clears
		// TipsHolder.
		TipsHolder.setCurrent(null);
		shown = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		disableGpu(canvas);
		super.onDraw(canvas);
	}

}
