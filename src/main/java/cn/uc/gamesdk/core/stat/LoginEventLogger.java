/*
 * Every public entry ends in open. Each one fills a Bundle with a window type and page data; page
 * requests go through logJump, which falls back to the configured address when no url is given.
 * open logs an open event named after the view or page and tags the bundle with the dispatcher
 * name. It then posts to the main handler, where SdkViewCtrl shows the view once its Activity is
 * ready.
 */
package cn.uc.gamesdk.core.stat;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.config.ConfigUtil;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 打开 SDK 的登录界面和页面，并记录打开的事件。需要时先经 SdkViewCtrl 取得 SDK 的 Activity：
 * 登录界面为窗口类型 5（login_view_type 为界面类型），页面为窗口类型 1（business 为页面名，url 为地址）。
 */
public class LoginEventLogger {

	private static final String TAG = "LoginEventLogger";

	/**
	 * 打开指定类型的登录界面
	 */
	public static void showLoginView(int viewType) {
		Bundle bundle = new Bundle();
		bundle.putInt("activity_work_type", 5);
		bundle.putInt("login_view_type", viewType);
		// The event name carries the view type, so viewType 2 logs as login_view_2. No url is put,
		// so the logged url is empty.
		open("login_view_" + viewType, bundle);
	}

	/**
	 * 打开 SDK 页面，如 login、alpha_code、game_not_open
	 */
	public static void log(String page) {
		logJump(page, "");
	}

	/**
	 * 打开第三方账号的授权页
	 */
	public static void logLoginStart(ThirdPartyInfo info) {
		logJump("", info.getUrl());
	}

	/**
	 * 点击动作打开对应的页面，如 forget_pwd
	 */
	public static void logAction(String url, String business) {
		logJump(business, url);
	}

	/**
	 * 打开消息中心
	 */
	public static void logInboxJump(String business) {
		logJump(business, "");
	}

	/**
	 * 在 SDK 窗口中打开页面；url 为空时取系统配置中以 business 为键的地址
	 */
	public static void logJump(String business, String url) {
		Bundle bundle = new Bundle();
		bundle.putInt("activity_work_type", 1);
		bundle.putString("business", business);
		// For example, logJump("forget_pwd", "") uses the address configured under forget_pwd. A
		// non-empty url is used exactly as given.
		bundle.putString("url", StringUtil.isEmpty(url) ? ConfigUtil.get(business) : url);
		open("page_" + business, bundle);
	}

	private static void open(String event, final Bundle bundle) {
		SdkLogger.event(event, "open", bundle.getString("url", ""));
		bundle.putString("from", CoreDispatcher.DISPATCHER_NAME);
		// views are shown on the main thread, whichever thread asks (a login thread does)
		SdkGlobals.handler.post(new Runnable() {
			@Override
			public void run() {
				// The view is shown only when this callback fires. Its code and Activity arguments
				// are ignored, and the bundle alone decides what is shown.
				SdkViewCtrl.getInstance().runWhenActivityReady(new Callback<Activity>() {
					@Override
					public void callback(Integer code, Activity activity) {
						SdkViewCtrl.getInstance().show(bundle);
					}
				});
			}
		});
	}
}
