/*
 * Base for account screen controllers. Subclasses build the view in createLayout and the config in
 * createConfig, and initView stores the view and its type so refreshLayout can rebuild the same
 * screen. A static reference to the controller on screen lets show and resetView hide whichever
 * other controller was visible, so only one account view is visible at a time. The handler lets
 * background threads drive the loading dialog.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 账号界面控制器的基类：按界面类型创建视图（createLayout），显示在 SDK 界面上，同一时间只显示一个。
 * handler 消息 1 显示加载框，2 关闭加载框。
 */
public abstract class AccountWidget {
	private static final String TAG = "AccountWidget";
	/** 界面配置文件所在的 assets 目录，与界面图片相同 */
	private static final String ASSET_DIR = "ucgamesdk/ui/";
	/** 正在显示的控制器 */
	private static AccountWidget shown = null;

	protected Activity activity;
	protected LoginWidget widget;
	/** 返回键或返回按钮退出本界面时调用 */
	protected Callback<? super Activity> exitTrigger;
	/**
	 * Bound to the main looper, so LoadingDialog is always touched on the UI thread, whichever
	 * thread sends the message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LoadingDialog.show(activity);
			} else if (msg.what == 2) {
				LoadingDialog.dismiss();
			}
		}
	};
	/**
	 * Remembered by initView so that refreshLayout rebuilds the same type.
	 */
	private int widgetType;

	public AccountWidget(Activity activity, Callback<Activity> callback) {
		this.activity = activity;
		this.exitTrigger = callback;
	}

	public abstract LoginWidget createLayout(int type);

	protected abstract BaseConfig createConfig();

	/**
	 * 创建 type 类型的视图
	 */
	public AccountWidget initView(int type) {
		widgetType = type;
		// Replaces the view reference without detaching the old view; refreshLayout removes it
		// first when it may still be attached.
		widget = createLayout(type);
		return this;
	}

	protected int getWidgetType() {
		return widgetType;
	}

	public void setCallback(Callback<? super Activity> callback) {
		exitTrigger = callback;
	}

	/**
	 * 把视图放到 SDK 界面上并显示，隐藏正在显示的其他账号界面
	 * 
	 * @return 没有视图时为 false
	 */
	public synchronized boolean show() {
		// Fails when initView has not been called or no activity was given.
		if (widget == null || activity == null) {
			return false;
		}
		if (shown != null && shown != this) {
			shown.hideWidget();
		}
		shown = this;
		// The view is attached only once; later calls just change its visibility, so repeated show
		// calls do not stack copies.
		if (widget.getParent() == null) {
			activity.addContentView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		widget.setVisibility(View.VISIBLE);
		return true;
	}

	protected void hideWidget() {
		if (widget != null) {
			widget.setVisibility(View.GONE);
		}
		// This guard keeps a controller that is not on screen from clearing another controller's
		// entry.
		if (shown == this) {
			shown = null;
		}
	}

	/**
	 * 重新显示本界面，如从验证码或注册界面回来
	 */
	protected void resetView() {
		if (widget != null) {
			// Unlike show, this never attaches the view; it relies on an earlier show having
			// placed it.
			if (shown != null && shown != this) {
				shown.hideWidget();
			}
			shown = this;
			widget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 切换到其他界面后重新创建本界面的视图，下次显示时是初始状态
	 */
	protected void refreshLayout() {
		// Detaching first keeps the old view from staying in the content hierarchy after initView
		// replaces the reference.
		if (widget != null && widget.getParent() != null) {
			((ViewGroup) widget.getParent()).removeView(widget);
		}
		initView(widgetType);
	}

	/**
	 * @return 正在显示的账号界面，没有时为 null
	 */
	public static AccountWidget getShown() {
		return shown;
	}

	/**
	 * 返回键：关闭本界面并调用 exitTrigger
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// Other keys return false, so the activity handles them.
			return false;
		}
		hideWidget();
		if (exitTrigger != null) {
			// The code passed to the exit callback is always 0.
			exitTrigger.callback(0, activity);
		}
		return true;
	}

	/**
	 * 关闭并移除视图
	 */
	public void close() {
		hideWidget();
		// Once detached, a later show sees no parent and attaches the view again.
		if (widget != null && widget.getParent() != null) {
			((ViewGroup) widget.getParent()).removeView(widget);
		}
	}

	/**
	 * @param assetPath 相对 ucgamesdk/ui/ 的路径
	 * @return 配置文件的内容，文件不存在或不是 JSON 时为 null
	 */
	protected JSONObject loadJsonConfig(String assetPath) {
		InputStream in = null;
		try {
			in = ToastUtil.openAsset(ASSET_DIR + assetPath);
			// Any failure, whether a missing asset, a read error or text that is not a JSON
			// object, is caught and logged as a missing config, giving null.
			return new JSONObject(new String(IoUtil.readBytes(in), "UTF-8"));
		} catch (Exception e) {
			SdkLogger.debug(TAG, "loadJsonConfig", "没有界面配置: " + assetPath);
			return null;
		} finally {
			// Runs on both paths; in is still null when openAsset threw.
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * @return 标题前的 logo 图片标签，没有图片时为 ""
	 */
	protected String buildLogoTag(UCLoginLayoutConfig.ImageConfig logo) {
		if (logo == null || StringUtil.isEmpty(logo.src)) {
			return "";
		}
		// Example: a src of logo.png gives <img src='logo.png'/>.
		return "<img src='" + logo.src + "'/>";
	}
}
