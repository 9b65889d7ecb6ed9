/*
 * Plain static fields shared by the whole SDK process: environment handles, game info, session and
 * login flags, the current login request and config intervals. The fields have no locking of their
 * own, so threads that share them must order their reads and writes themselves. restoreState
 * reloads only the sid, ucid, login flag and account after the process is recreated.
 */
package cn.uc.gamesdk.lib.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.consts.LibCallBackType;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.model.GameParams;
import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * SDK 进程内的全局状态：context、主线程 handler、会话与登录状态、当前登录请求和配置下发的间隔。
 */
public class SdkGlobals {

	// 运行环境
	public static Context context;
	public static Resources resources;
	public static DisplayMetrics displayMetrics;
	public static Application application;
	/**
	 * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
	 * thread. AutoPromptHelper and LoginEventLogger post their view work through it.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Callback<LibCallBackType> libCallbackListener;
	public static boolean debug;
	public static boolean sdkEnabled = true;

	// 游戏信息
	public static GameParams gameParams;
	public static int gameId;
	/** 横竖屏白名单中比对的游戏 id。 */
	public static int pid;
	public static String gameName;
	public static String channel = "";
	public static String appPackage;
	public static PaymentInfo paymentInfo;
	/** 当前界面资源工程的 id，即其分辨率目录名。 */
	public static String currentProjectId;

	// 会话
	public static String sid = "";
	/**
	 * Stays 0 until login code sets it. showUcWelcomePrompt prints this number when no nickname is
	 * set.
	 */
	public static int ucid;
	public static String nickName;
	public static String serviceTicket;
	public static boolean isLoggedIn;
	/** 正在登录：发起登录时置 true，登录成功时清除。 */
	public static boolean isLoggingIn;
	public static boolean loginFinished;
	public static boolean loginSucceeded;
	public static boolean autoLogin;
	public static boolean ucAutoLoginFlag;
	public static boolean changingPassword;
	/**
	 * AutoPromptHelper sets this while its prompt is showing and clears it in dismiss, both under
	 * its own class lock.
	 */
	public static boolean isPrompting;

	// 当前登录请求与账号
	public static AliyunRequest loginRequest;
	public static String loginAccount;
	public static String lastAccount;
	public static String rememberedAccount;
	public static boolean rememberedFlag;
	public static String thirdPartyUserName;
	public static String alphaAccount;
	public static boolean isPasswordSaved;
	public static String savedPassword;
	public static boolean rememberPassword;
	/** 本次登录的账号仍是服务器生成的随机密码（登录响应 isRandomPasswd）。 */
	public static boolean hasRandomPassword;
	/** 支持短信登录，随机密码账号登录后按 PasswordUpdateConfig 提醒或强制修改密码；配置 disable 时关闭。 */
	public static boolean smsLoginSupported = true;
	public static boolean qqLoginPending;
	public static boolean forgetPasswordClicked;
	public static boolean urlTrusted;

	// 登录响应后的分支标记
	/** 游戏在内测中（登录应答的 isAlpha）；内测账号保存的登录 90 天后失效。 */
	public static boolean isAlphaTest;
	public static boolean isServerOpen;
	public static boolean sessionActive;
	public static boolean nativeSourceActive;
	public static boolean inRelogin;

	// 界面状态
	public static boolean loginWidgetEnabled;
	public static boolean loginNoticeForced;
	public static boolean loginNoticeShown;
	public static boolean feedbackShowing;
	public static boolean hasNewFeature;

	// 配置下发的间隔
	public static int apiLimitPeriod;
	public static int apiLimitCount;
	public static int firstTipsDisplayTime;
	public static int tipsInfoInterval;
	public static int msgInterval;
	public static int tipsShowBlankPeriod;

	/**
	 * 恢复进程被回收前保存的会话状态，键名与字段名相同，缺少的键保持原值。
	 * @param state 保存的状态
	 */
	public static void restoreState(Bundle state) {
		// A null bundle, as on a fresh start, leaves every field unchanged.
		if (state == null) {
			return;
		}
		// Each default is the field's current value, so a key missing from the bundle keeps what
		// the field held. A bundle holding only ucid 42 changes ucid alone.
		sid = state.getString("sid", sid);
		ucid = state.getInt("ucid", ucid);
		isLoggedIn = state.getBoolean("isLoggedIn", isLoggedIn);
		loginAccount = state.getString("loginAccount", loginAccount);
	}
}
