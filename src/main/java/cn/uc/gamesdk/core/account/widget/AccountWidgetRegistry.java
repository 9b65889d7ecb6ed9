/*
 * Static registry of account screens. getWidget creates a controller for a type on first request,
 * builds its view once and caches it. Each controller gets an exit callback bound to its type. On
 * exit, a finish listener registered for that type is used first. Failing that, the screen
 * recorded by switchWidget is shown again. Failing that, every screen closes and the game is told
 * login ended. The listener and the switch record are both removed on exit, so each applies only
 * once. getString loads a JSON string table from assets on first use and keeps it.
 */
package cn.uc.gamesdk.core.account.widget;

import android.app.Activity;
import android.view.KeyEvent;

import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.BaseRegisterCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.PasswordUpdateWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.PhoneLoginCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.QqInitWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.UCLoginLayoutCtrl;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号界面控制器的登记处：按界面类型创建并缓存控制器，同一时间只显示一个。
 * 退出一个界面时，回到切换前的界面或登记的结束监听；都没有时关闭全部账号界面，通知游戏登录界面已退出（-600）。
 * 界面文字按键从 ucgamesdk/ui/conf/strings.json 取。
 */
public class AccountWidgetRegistry {
	private static final String TAG = "AccountWidgetRegistry";
	private static final String STRINGS_PATH = "ucgamesdk/ui/conf/strings.json";

	public static interface OnFinishListener {
		void onFinish(Activity activity);
	}

	/**
	 * Controllers by screen type. Entries stay until clear empties the map.
	 */
	private static final Map<Integer, AccountWidget> widgets = new HashMap<Integer, AccountWidget>();
	/**
	 * One-shot listeners by screen type, removed by onExit when that screen exits.
	 */
	private static final Map<Integer, OnFinishListener> finishListeners = new HashMap<Integer, OnFinishListener>();
	/** 界面类型 -> 切换到它之前的界面类型 */
	private static final Map<Integer, Integer> switchedFrom = new HashMap<Integer, Integer>();
	/**
	 * Changed only through setShowing and reset by clear. Nothing else in the registry updates it.
	 */
	private static boolean showing = false;
	/**
	 * Stays an empty object after a failed load, so later calls skip the read and return their
	 * keys.
	 */
	private static JSONObject strings = null;

	/**
	 * @return type 类型的控制器（已创建视图），不支持的类型为 null
	 */
	public static synchronized AccountWidget getWidget(int type, Activity activity) {
		// Creation and caching happen under the class lock, so two callers get the same controller
		// for a type. Unsupported types are not cached, so each call retries create and logs
		// again.
		AccountWidget widget = widgets.get(type);
		if (widget == null) {
			widget = create(type, activity, exitCallback(type));
			if (widget != null) {
				// 一键登录界面（100）是 UCLoginLayoutCtrl 的布局 61
				widget.initView(type == 100 ? 61 : type);
				widgets.put(type, widget);
			}
		}
		return widget;
	}

	/**
	 * Several types share one controller class; for example, 60, 61, 62 and 100 all create
	 * UCLoginLayoutCtrl. Types 300 and 301 read SdkGlobals.channel at creation time, while 702
	 * always uses "ALIYUN".
	 */
	private static AccountWidget create(int type, Activity activity, Callback<Activity> callback) {
		switch (type) {
			case 60:
			case 61:
			case 62:
			case 100:
				return new UCLoginLayoutCtrl(activity, callback);
			case 4:
			case 105:
			case 106:
				// UC 账号注册，请求码 0 即 UC 账号
				return new BaseRegisterCtrl(activity, callback) {
					@Override
					protected int getAccountType() {
						return 0;
					}

					@Override
					public LoginWidget createLayout(int layoutType) {
						return createRegisterLayout(layoutType);
					}
				};
			case 7:
				return new PasswordUpdateWidget(activity, callback);
			case 8:
				return new QqInitWidget(activity, callback);
			case 101:
			case 103:
			case 104:
				return new PhoneLoginCtrl(activity, callback);
			case 300:
				return ThirdPartyLoginFacade.createLoginWidget(activity, SdkGlobals.channel, callback);
			case 301:
				return ThirdPartyLoginFacade.createRegisterWidget(activity, SdkGlobals.channel, callback);
			case 702:
				return ThirdPartyLoginFacade.createLoginWidget(activity, "ALIYUN", callback);
			default:
				SdkLogger.warn(TAG, "create", "不支持的界面类型: " + type);
				return null;
		}
	}

	/**
	 * Binding the type here lets onExit find this screen's listener and switch record without the
	 * controller knowing its registry key.
	 */
	private static Callback<Activity> exitCallback(final int type) {
		return new Callback<Activity>() {
			@Override
			public void callback(Integer code, Activity activity) {
				onExit(type, activity);
			}
		};
	}

	private static void onExit(int type, Activity activity) {
		OnFinishListener listener;
		Integer from;
		// Both maps are read and cleared under the lock. The listener and the show call run after
		// it is released.
		synchronized (AccountWidgetRegistry.class) {
			listener = finishListeners.remove(type);
			from = switchedFrom.remove(type);
		}
		if (listener != null) {
			listener.onFinish(activity);
		} else if (from != null && getWidget(from, activity) != null) {
			getWidget(from, activity).show();
		} else {
			// Close-all path: finish the SDK view, clear the logging-in flag, report -600 and
			// flush the notifier.
			SdkViewCtrl.getInstance().finish();
			SdkGlobals.isLoggingIn = false;
			LoginNotifier.notifyResult(-600, "登录退出");
			LoginNotifier.flush();
		}
	}

	/**
	 * 关闭并丢弃全部账号界面
	 */
	public static void clear() {
		Map<Integer, AccountWidget> closing;
		synchronized (AccountWidgetRegistry.class) {
			// The copy lets close run on each controller without holding the lock. Finish
			// listeners survive clear.
			closing = new HashMap<Integer, AccountWidget>(widgets);
			widgets.clear();
			switchedFrom.clear();
			showing = false;
		}
		Iterator<AccountWidget> it = closing.values().iterator();
		while (it.hasNext()) {
			it.next().close();
		}
	}

	/**
	 * 记录从 fromType 切换到 toType，退出 toType 时回到 fromType
	 */
	public static synchronized void switchWidget(int fromType, int toType) {
		// A later switch to the same target overwrites the earlier source.
		switchedFrom.put(toType, fromType);
	}

	public static synchronized void setFinishListener(int type, OnFinishListener listener) {
		finishListeners.put(type, listener);
	}

	public static synchronized void setShowing(boolean showing) {
		AccountWidgetRegistry.showing = showing;
	}

	public static synchronized boolean isShowing() {
		return showing;
	}

	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		AccountWidget shown = AccountWidget.getShown();
		// Key events go only to the widget currently shown. With none shown, the key is not
		// consumed.
		return shown != null && shown.onKeyDown(keyCode, event);
	}

	/**
	 * @return 键对应的界面文字，没有时原样返回键
	 */
	public static synchronized String getString(String key) {
		if (strings == null) {
			InputStream in = null;
			try {
				in = ToastUtil.openAsset(STRINGS_PATH);
				strings = new JSONObject(new String(IoUtil.readBytes(in), "UTF-8"));
			} catch (Exception e) {
				SdkLogger.error(TAG, "getString", "读取界面文字失败: " + e.getMessage());
				strings = new JSONObject();
			} finally {
				IoUtil.closeQuietly(in);
			}
		}
		// A missing key falls back to the key itself, so getString("foo") returns "foo" when the
		// table lacks it.
		return strings.optString(key, key);
	}

	/**
	 * Each key is looked up on its own, so the result keeps the length and order of keys.
	 */
	public static String[] getStrings(String[] keys) {
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			values[i] = getString(keys[i]);
		}
		return values;
	}
}
