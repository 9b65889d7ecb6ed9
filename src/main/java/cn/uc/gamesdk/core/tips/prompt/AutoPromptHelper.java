/*
 * Every show method builds a message and passes it to showPrompt. showPrompt reuses a single
 * PromptTipsView and cancels any pending auto-dismiss. For welcome messages only, it also
 * schedules dismissTask. dismiss clears the view reference and the isPrompting flag right away,
 * but destroys the view through the main handler. Both methods lock on the class, so prompt and
 * the scheduled task stay consistent across threads.
 */
package cn.uc.gamesdk.core.tips.prompt;

import android.view.WindowManager;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 自动登录时在游戏窗口顶部显示的提示：先是“正在登录”，登录成功后换成欢迎语，欢迎语几秒后自动消失。
 * 提示显示期间 SdkGlobals.isPrompting 为 true。
 */
public class AutoPromptHelper {

	private static final String TAG = "AutoPromptHelper";
	/** 欢迎语显示的时长（毫秒） */
	private static final int WELCOME_DURATION = 3000;

	private static PromptTipsView prompt;
	/**
	 * Set by setQqNickName. When non-empty, it replaces the ucid in the QQ logging-in message.
	 */
	private static String qqNickName;

	/**
	 * A single shared instance, so removeCallbacks cancels exactly the dismiss that an earlier
	 * welcome scheduled.
	 */
	private static final Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public static void showLoginingPrompt(String account) {
		showPrompt("正在登录 " + account + " ...", false);
	}

	public static void showUcLoginingPrompt() {
		showPrompt("正在登录UC账号 ...", false);
	}

	public static void showQqLoginingPrompt(String ucid) {
		showPrompt("正在登录QQ账号 " + (StringUtil.isNotEmpty(qqNickName) ? qqNickName : ucid) + " ...", false);
	}

	public static void showAlipayLoginingPrompt(String ucid) {
		showPrompt("正在登录支付宝账号 " + ucid + " ...", false);
	}

	public static void showTaobaoLoginingPrompt(String ucid) {
		showPrompt("正在登录淘宝账号 " + ucid + " ...", false);
	}

	public static void showThirdPartyTicketLoginingPrompt(String displayName) {
		showPrompt("正在使用" + displayName + "登录 ...", false);
	}

	public static void showWelcomePrompt(String account) {
		showPrompt("欢迎回来，" + account, true);
	}

	public static void showUcWelcomePrompt() {
		showWelcomePrompt(StringUtil.isNotEmpty(SdkGlobals.nickName) ? SdkGlobals.nickName : String.valueOf(SdkGlobals.ucid));
	}

	public static void showQqWelcomePrompt(String nickName) {
		showPrompt("欢迎回来，QQ用户 " + nickName, true);
	}

	public static void showAlipayWelcomePrompt(String user) {
		showPrompt("欢迎回来，支付宝用户 " + user, true);
	}

	public static void showTaobaoWelcomePrompt(String user) {
		showPrompt("欢迎回来，淘宝用户 " + user, true);
	}

	public static void showThirdPartyWelcomePrompt(String user) {
		showWelcomePrompt(user);
	}

	public static void showDefaultWelcomePrompt() {
		showPrompt("欢迎回来", true);
	}

	/**
	 * QQ 账号的昵称，之后的 QQ 登录提示用它代替账号
	 */
	public static synchronized void setQqNickName(String nickName) {
		qqNickName = nickName;
	}

	/**
	 * 关闭提示。关闭排在主线程中已提交的显示之后执行
	 */
	public static synchronized void dismiss() {
		// Cancelling first keeps a scheduled auto-dismiss from running again after this explicit
		// one.
		SdkGlobals.handler.removeCallbacks(dismissTask);
		final PromptTipsView shown = prompt;
		// prompt is cleared before the destroy is posted. A show that follows at once therefore
		// builds a fresh view instead of reusing the one being destroyed.
		prompt = null;
		SdkGlobals.isPrompting = false;
		if (shown != null) {
			SdkGlobals.handler.post(new Runnable() {
				@Override
				public void run() {
					shown.destroy();
				}
			});
		}
	}

	/**
	 * 已有提示时只换文字，否则新建提示加到游戏窗口（TipsView 取当前的游戏 Activity）；欢迎语到时自动关闭
	 */
	private static synchronized void showPrompt(final String msg, boolean welcome) {
		SdkLogger.debug(TAG, "showPrompt", msg);
		// A new message cancels the pending auto-dismiss, so a logging-in message shown after a
		// welcome is not closed by the welcome's timer.
		SdkGlobals.handler.removeCallbacks(dismissTask);
		SdkGlobals.isPrompting = true;
		if (prompt == null) {
			prompt = new PromptTipsView(SdkGlobals.context, WindowManager.LayoutParams.TYPE_APPLICATION);
		}
		prompt.showMessage(msg);
		if (welcome) {
			// Only welcome messages close themselves after 3000 ms. Logging-in messages stay until
			// dismiss is called.
			SdkGlobals.handler.postDelayed(dismissTask, WELCOME_DURATION);
		}
	}
}
