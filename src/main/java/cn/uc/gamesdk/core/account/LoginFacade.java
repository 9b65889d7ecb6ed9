/*
 * Runs the SDK login flow as static state and static methods. login() blocks re-entry and may show
 * a pre-login notice. It then clears any existing session and calls dispatchLoginByType, which
 * picks auto or manual login from stored preferences. Each auto path builds an AliyunRequest from
 * cached credentials, installs the LoginManager callbacks, shows a loading dialog and a "logging
 * in" prompt, starts the prompt countdown, and sends the request on a new thread. That thread ends
 * in handleAutoLoginResult, which may wait on autoLoginLock until the countdown or
 * cancelAutoLoginTimer sets promptReady and calls completeAutoLogin. It then routes to password
 * update, QQ initialisation, success notification or a manual login window.
 */
package cn.uc.gamesdk.core.account;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.core.account.phonelogin.PhoneQuickLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunHelper;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.phonelogin.PasswordUpdateWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.PhoneLoginCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.QqInitWidget;
import cn.uc.gamesdk.core.config.LoginStateStore;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.notice.GameNoticeController;
import cn.uc.gamesdk.core.notice.login.LoginNoticeManager;
import cn.uc.gamesdk.core.session.SessionStorage;
import cn.uc.gamesdk.core.stat.collect.StatCollector;
import cn.uc.gamesdk.core.stat.event.EventSubmitStore;
import cn.uc.gamesdk.core.stat.event.StatEvents;
import cn.uc.gamesdk.core.tips.prompt.AutoPromptHelper;
import cn.uc.gamesdk.core.tips.LoginTipsManager;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.AccountRecordEntry;
import cn.uc.gamesdk.lib.data.model.ConfigItem;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.NetworkUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 *
 * 登录统一入口的实现
 */
public class LoginFacade {
//注意，所有回调如需UI操作，需手动切换线程回UI线程

	public LoginFacade() {
	}

	private static final String TAG = "LoginFacade";

	
	/**
	 * Set to false by startLoginingPromptTimer while a countdown runs; while it is false,
	 * handleAutoLoginResult waits on autoLoginLock before acting on a successful result.
	 */
	private static boolean promptReady = true;// 登录提示弹框是否可以显示
	/**
	 * loginTimer and loginTimerTask are written only while holding timerLock, in
	 * startAutoLoginTimer and cancelAutoLoginTimer.
	 */
	private static Timer loginTimer = null ;//倒计时器
	private static TimerTask loginTimerTask = null ;//倒计时任务
	private static final Object timerLock = new Object();
	
	/**
	 * Each login worker thread resets this to false before sending its request, and
	 * handleAutoLoginResult resets it again at its end; a true value read in between suppresses
	 * the UI and clears the session.
	 */
	private static boolean loginCancelled = false ;// 是否取消了登录
	
	
	
	
	/**
	 * 登录接口
	 */
	public synchronized static void login() {
		// Runs under the class monitor, which startLoginingPromptTimer and setLoginCancelled also
		// use.
		SdkLogger.debug(TAG, "login", "");
		// A second call while a login or a prompt is in progress only logs and reports which flag
		// blocked it.
		if (!SdkGlobals.isLoggingIn && !SdkGlobals.isPrompting) {
			SdkGlobals.isLoggingIn = true;
			ErrorReporter.report("LW_CALL_LOGIN");
			ErrorReporter.recordClick("st_login_call");
			// Invoked either by the notice manager after the pre-login notice or directly below;
			// handleResult ignores both arguments.
			Callback<Integer> lc = new Callback<Integer>() {
				public void handleResult(Integer resultCode, Integer resultData) {
					// 已登录时，先重置登录信息
					if (SdkGlobals.isLoggedIn) {
						SdkGlobals.sid = "";
						SdkGlobals.isLoggedIn = false;
						LoginManager.cancelRefreshTimer();
						LoginStateStore.clear();
						SessionStorage.save("");
					}
					StatCollector.getInstance().record(1);
					GameNoticeController.setAutoShow(true);
					dispatchLoginByType();
				}

				@Override
				public void callback(Integer resultCode, Integer resultData) {
					handleResult(resultCode, resultData);
				}
			};
			// With the "beforeLogin" switch on, notice 501 is shown first and lc runs from its
			// result callback; otherwise lc runs at once on this thread with code -2.
			if (SwitchStore.isEnabled("beforeLogin")) {
				LoginNoticeManager lnm = new LoginNoticeManager();
				lnm.setResultCallback(lc);
				lnm.showNotice(501);
			} else {
				lc.callback(-2, null);
			}
		} else {
			String msg = SdkGlobals.isLoggingIn ? "logining" : "prompting";
			SdkLogger.debug(TAG, "login", "aborted:already in " + msg);
			ErrorReporter.report(SdkGlobals.isLoggingIn ? "LW_IS_IN_LOGINING" : "LW_IS_PROMPTING");
		}
	}


	
	 /**
	  * Installed as LoginManager.logoutCallback by ticketAutoLogin; it reopens the manual window
	  * on ticket view 104.
	  */
	 private static Callback<Object> ticketLoginCallback = new Callback<Object>() {
		
		@Override
		public void callback(Integer resultCode, Object resultData) {
			showManualLogin(104);
		}
	}; 
	
	
	
	
	// uc登录回调
	 private static Callback<Object> ucLoginCallback = new Callback<Object>() {
		
		@Override
		public void callback(Integer resultCode, Object resultData) {
			// Installed as logoutCallback by ucAutoLogin; it reopens manual login on the UC view
			// 60.
			showManualLogin(60);
		}
	}; 

	// 第三方登录回调
	 private static Callback<Object> thirdPartyLoginCallback = new Callback<Object>() {
			
			@Override
			public void callback(Integer resultCode, Object resultData) {
				// Installed by thirdPartyAutoLogin and thirdPartyTicketLogin; it reopens manual
				// login on view 300.
				showManualLogin(300);
			}
		}; 
	 
	 
	// 带有登录窗口的重试登录回调
	private static Callback<Object> retryLoginCallback = new Callback<Object>() {
		@Override
		public void callback(Integer resultCode, Object resultData) {
			// Used by the QQ, Alipay and Taobao auto logins; the view type is recomputed as for a
			// first login, so it can resolve to 300 when third-party login is supported.
			showManualLogin(getLastLoginWidgetType(true));
		}
	};
	
	
	
	
	
	

	/**
	 * The monitor that handleAutoLoginResult waits on and that autoLoginCallback notifies.
	 */
	private static Object autoLoginLock = new Object();

	/**
	 * Recreated at the start of each handleAutoLoginResult call; completeAutoLogin invokes it at
	 * most once and then clears it.
	 */
	private static Callback<Boolean> autoLoginCallback = null;

	/**
	 * Every auto-login path installs this as LoginManager.loginCallback and alphaTestCallback as
	 * switchCallback.
	 */
	private static Callback<Object> serverClosedCallback = new Callback<Object>() {
		@Override
		public void callback(Integer resultCode, Object resultData) {
			LoginManager.onServerClosed();
		}
	};

	private static Callback<Object> alphaTestCallback = new Callback<Object>() {
		@Override
		public void callback(Integer resultCode, Object resultData) {
			LoginManager.onAlphaTest();
		}
	};
	
	// 当以第三方帐号登录时
	private static void thirdPartyTicketLogin(int accountType, String account) {
		// Reached from thirdPartyAutoLogin when the stored account type is above 700. The account
		// is looked up in the third-party config table; without an entry, manual login on view 300
		// is forced.
		SdkLogger.debug(TAG, "thirdPartyAutoTicketLogin", "第三方账号，ticket登录, type=" + accountType
				+ ", account=" + account);
		ConfigItem item = ConfigManager.getThirdPartyTable().find(accountType, account);
		if (null != item) {
			LoginManager.logoutCallback = thirdPartyLoginCallback;
			LoginManager.loginCallback = serverClosedCallback;
			LoginManager.switchCallback = alphaTestCallback;
			LoadingDialog.show(SdkGlobals.context);
			AutoPromptHelper.showThirdPartyTicketLoginingPrompt(item.displayName); // 准备登录提示消息
			startLoginingPromptTimer();
			SdkGlobals.changingPassword = false;
			// The request comes from the stored config item, then gets the account type and login
			// mode 1 before it is sent on a worker thread.
			final AliyunRequest request = item.toRequest();
			request.setAccountType(accountType);
			request.setLoginMode(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginCancelled = false;
					HttpResponse response = ThirdPartyLoginFacade.loginThirdParty(
							SdkGlobals.channel, request);
					handleAutoLoginResult(300, response);
				}
			}).start();
		} else {
			SdkLogger.debug(TAG, "thirdPartyAutoTicketLogin",
					"ticket为空时，强制进入手动登录界面");
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(300);
		}
	}

	/**
	 * handleAutoLoginResult reads this flag on a worker thread; the login threads also reset it
	 * there.
	 */
	public synchronized static void setLoginCancelled(boolean cancelled) {
		loginCancelled = cancelled;
	}

	// 按账号类型或登录界面类型进行自动登录
	private static void switchToAutoLogin(boolean isThirdPartLogin, int loginViewType) {
		// For third-party accounts the dispatch uses the stored account type; for all others it
		// uses the view type. Example: getLastLoginWidgetType returns 104 for a stored ticket
		// account, so ticketAutoLogin runs.
		SdkLogger.debug(TAG, "switchToManualLogin", "切换到自动登录");
		ErrorReporter.recordClick("st_login_autologin");
		if (isThirdPartLogin) {
			int accountType = getAutoLoginAccountType();
			// dispatchLoginByType passes isThirdPartLogin only when this type is 301, 302 or 303,
			// so one of the three cases applies.
			if (accountType != -1) {
				switch (accountType) {
				case 301:
					qqAutoLogin(loginViewType);
					break;
				case 302:
					alipayAutoLogin(loginViewType);
					break;
				case 303:
					taobaoAutoLogin(loginViewType);
					break;
				default:
					break;
				}
			}

		} else {
			// View 60 and any unlisted view go to the UC password auto login; the six ticket-style
			// views share ticketAutoLogin.
			switch (loginViewType) {
			case 60:
				ucAutoLogin();
				break;
			case 62:
			case 100:
			case 101:
			case 103:
			case 104:
			case 106:
				ticketAutoLogin();
				break;
			case 300:
				thirdPartyAutoLogin();
				break;
			default:
				ucAutoLogin();
				break;
			}
		}
	}
	
	
	/**
	 * 取消自动登录计时器
	 */
	public static void cancelAutoLoginTimer() {
		// Wakes a handler waiting for the countdown without waiting for it to expire, so a
		// successful result is processed at once.
		synchronized (timerLock) {
			SdkLogger.debug(TAG, "cancelAutoLoginElapse", " 取消自动登录倒计时 ");
			if (null != loginTimerTask) {
				loginTimerTask.cancel();
			}
			// Both fields are cleared only when a timer exists; a task without a timer keeps its
			// reference.
			if (null != loginTimer) {
				loginTimer.cancel();
				loginTimerTask = null;
				loginTimer = null;
			}
			//将自动登录提示的存在资格修改为true（可以存在）
			promptReady = true;
			// 唤醒等待自动登录结果处理的线程
			completeAutoLogin();
		}
	}
		
	/**
	 *   自动登录结果的统一处理       
	 */
	private static void handleAutoLoginResult(final int loginViewType, HttpResponse autoLoginResponse) {
		// Runs on the login worker thread started by the auto-login method.
		SdkLogger.debug(TAG, "processAutoLoginResult", "process autoLogin result");
		// The callback's only effect is to notify autoLoginLock, which releases the wait below.
		autoLoginCallback = new Callback<Boolean>() {

			@Override
			public void callback(Integer resultCode, Boolean resultData) {
				handleResult(resultCode, resultData);
			}

			public void handleResult(Integer resultCode, Boolean resultData) {
				synchronized (autoLoginLock) {
					autoLoginLock.notify();
				}
			}
		};
		
		// A null response is only reported. The loading dialog stays up and no manual window
		// opens, but loginCancelled is still reset at the end.
		if (null != autoLoginResponse) { // 已经有自动登录结果返回
			// Success is judged by SdkGlobals.isLoggedIn, not by the response code.
			if (SdkGlobals.isLoggedIn) { // login成功
				// 提示弹框尚不能显示时，等待后再进行接下来的操作，否则直接操作
				synchronized (autoLoginLock) { // 加锁仅为同步控制
					// A single check, not a loop: one notify from completeAutoLogin ends the wait.
					// wait() releases autoLoginLock, so the notifying callback can enter its own
					// synchronized block.
					if (!promptReady) { // 自动登陆弹框没有显示的时间范围内
						try {
							autoLoginLock.wait(); // 线程等待
						} catch (InterruptedException e) {
							SdkLogger.report(TAG, "autoLoginFurtherTreatment",
									"INNER", "线程等待操作失败", e, 3, "core_4.1.4");
						}
					}
					// Rechecked after the wait, so a cancel made during the countdown still
					// prevents the success UI.
					if (!loginCancelled) {
						// 隐藏LoadingDialog
						LoadingDialog.cancel();
						SdkGlobals.handler.post(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismiss();
							}
						});
						// Password update takes priority: it needs SMS login support, the update
						// config not disabled, and a random password. QQ initialisation comes
						// next, and plain success is last.
						if (SdkGlobals.smsLoginSupported
								&& !PasswordUpdateConfig.isDisabled()
								&& SdkGlobals.hasRandomPassword) {
							decidePasswordUpdate(autoLoginResponse);
						} else if (getAutoLoginAccountType() == 301
								&& 
								QqInitWidget.needInit(autoLoginResponse)) {
							decideQqInitLoginInfo(autoLoginResponse);
						} else {
							onLoginSuccess(autoLoginResponse);
						}
					} else {
						// 登录已取消，重置登录状态。
						SdkGlobals.sid = "";
						SdkGlobals.ucid = 0;
						SdkGlobals.isLoggedIn = false;
						LoginManager.cancelRefreshTimer();
						LoginStateStore.clear();
						SessionStorage.save("");
					}
					// Reported whether or not the login was cancelled.
					reportAutoLoginResult(autoLoginResponse);
				}
			} else { // login失败
				// For a failed login that was cancelled, the only side effect besides the stats is
				// the cancel report.
				if (!loginCancelled) {
					ErrorReporter.report("LW_LOGIN_FAIL");
					ErrorReporter.recordClick("st_login_fail");
					// 隐藏LoadingDialog
					LoadingDialog.cancel();
					SdkGlobals.handler.post(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
						}
					});

					// The failure handling depends on the code. 13, 12, 139/140 and 102 force
					// manual login next time. -11 shows nothing and opens no window. Any other
					// code shows the server message and opens manual login without forcing it.
					if (autoLoginResponse.getCode() == 13) { // 登录过于频繁
						ToastUtil.show("您登录过于频繁，请重新登录！");
						SdkPrefs.setManualLoginForced(true);
						showManualLogin(loginViewType);
					} else if (autoLoginResponse.getCode() == 12) { // 验证码错误
						ToastUtil.show("验证码错误，请重新登录！");
						SdkPrefs.setManualLoginForced(true);
						showManualLogin(loginViewType);
					}else if(autoLoginResponse.getCode()==139 || autoLoginResponse.getCode()
							==140){
						ToastUtil.show(autoLoginResponse.getMessage());
						SdkPrefs.setManualLoginForced(true);
						showManualLogin(loginViewType);
					}else if (autoLoginResponse.getCode() != -11) {
						if (autoLoginResponse.getCode() == 102) {
							ToastUtil.show(autoLoginResponse.getMessage());
							SdkPrefs.setManualLoginForced(true);
							showManualLogin(loginViewType);
						} else {
							ToastUtil.show(autoLoginResponse.getMessage());
							showManualLogin(loginViewType);
						}
					}

				} else {
					ErrorReporter.report("LW_LOGIN_FAIL_ERRCANCEL");
				}
				reportAutoLoginResult(autoLoginResponse);

			}
		} else {
			SdkLogger.report(TAG, "autoLoginFurtherTreatment", "unknown", "未知异常",
					null, 3, "core_4.1.4");
		}
		// Runs on every path, so the next login starts uncancelled even if nothing reset it.
		loginCancelled = false;
	}


	/**
	 * 决定是否需要验证密码
	 * 
	 * @param response
	 *            autologin返回结果
	 * */
	private static void decidePasswordUpdate(HttpResponse response) {
		// The stored login count is compared with two thresholds, and the force threshold is
		// checked first. Example: with force 5 and remind 3, a count of 5 forces the update, 4
		// only reminds, and 2 finishes the login directly.
		SdkLogger.debug(TAG, "decisionsPasswordUpdate", String.format(
				"LoginCount=%d,Remind=%d,Force=%d", SdkPrefs.getLoginCount(),
				PasswordUpdateConfig.getRemindCount(), PasswordUpdateConfig.getForceCount()));
		if (SdkPrefs.getLoginCount() >= PasswordUpdateConfig.getForceCount()) {
			// 强制
			PasswordUpdateWidget.setForce(true);
			// 跳转至密码修改页面
			jumpToPasswordUpdate(response);
		} else if (SdkPrefs.getLoginCount() >= PasswordUpdateConfig.getRemindCount()) {
			// 提醒
			PasswordUpdateWidget.setForce(false);
			// 跳转至密码修改页面
			jumpToPasswordUpdate(response);
		} else {
			onLoginSuccess(response);
		}
	}
	
	
	
	
	/**
	 * 显示手动登录界面
	 * */
	private static void switchToManualLogin(boolean isThirdPartLogin, int loginViewType) {
		// Any view type reaches a manual window here, including views the switch does not list.
		ErrorReporter.report("LW_SWITCH_MANUAL_LOGIN");
		ErrorReporter.recordClick("st_login_show");
		SdkLogger.debug(TAG, "switchToManualLogin", "转换为手动登录，显示登录界面");
		// On the ALIYUN channel, when the helper supports the context, manual login is forced and
		// the view becomes 300 whatever was requested.
		if (SdkGlobals.channel.equals("ALIYUN")) {
			if (AliyunHelper.isSupported(SdkGlobals.context)) {
				SdkPrefs.setManualLoginForced(true);
				loginViewType = 300;
			}
		}
		if (isThirdPartLogin) {
			thirdPartyManualLogin(loginViewType);
		} else {
			// Ticket views 62, 100, 101 and 104 open the ticket window. Other views such as 60,
			// 103 and 106 fall to ucManualLogin, which picks its own view through
			// getLoginViewType.
			switch (loginViewType) {
			case 62:
			case 100:
			case 101:
			case 104:
				ticketManualLogin(loginViewType);
				break;
			case 300:
				thirdPartyManualLogin(300);
				break;
			default:
				ucManualLogin();
				break;
			}
		}
	}

	
	// 当有相应的自动登录结果后，调用该方法进行下一步流程判断
	public static void completeAutoLogin() {
		// Called from the countdown's timer thread or from cancelAutoLoginTimer. When no handler
		// has installed a callback yet, nothing happens, and the cleared field makes repeated
		// calls no-ops.
		if (null != autoLoginCallback) {
			autoLoginCallback.callback(-2, true);
			autoLoginCallback = null;
		}
	}
	
	
	
	
	
	
	/**
	 * 淘宝账号自动登录
	 * */
	private static void taobaoAutoLogin(final int loginViewType) {
		// Credentials come only from preferences. A stored access token, or both the open uid and
		// the open sid, are needed; otherwise manual login is forced.
		SdkLogger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录");
		AliyunRequest request = new AliyunRequest();
		request.setAccountType(303);
		final String access_token = SdkPrefs.getAccessToken();
		final String taobao_openUid = SdkPrefs.getOpenUid();
		final String taobao_openSid = SdkPrefs.getOpenSid();
		final String ucid = SdkPrefs.getUcid();
		if (request.getAccountType() == 303
				&& (StringUtil.isNotEmpty(access_token) || (StringUtil
						.isNotEmpty(taobao_openUid) && StringUtil.isNotEmpty(taobao_openSid)))) {
			LoginManager.logoutCallback = retryLoginCallback;
			LoginManager.loginCallback = serverClosedCallback;
			LoginManager.switchCallback = alphaTestCallback;
			LoadingDialog.show(SdkGlobals.context);
			// The logging-in prompt is shown with the stored ucid.
			AutoPromptHelper.showTaobaoLoginingPrompt(ucid);
			startLoginingPromptTimer();
			SdkGlobals.changingPassword = false;
			request.setOpenUid(taobao_openUid);
			request.setAccessToken(access_token);
			request.setOpenSid(taobao_openSid);
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginCancelled = false;
					HttpResponse autoLoginResponse = LoginManager.login(request);
					handleAutoLoginResult(loginViewType, autoLoginResponse);
				}
			}).start();
		} else {
			SdkLogger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录失败，缓存参数缺失，类型："
					+ loginViewType);
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(loginViewType);
		}
	}


	/**
	 * 跳转至密码修改页面
	 * 
	 * @param response
	 *            autologin返回结果
	 * */
	private static void jumpToPasswordUpdate(final HttpResponse response) {
		// Dismisses the logging-in prompt and sets changingPassword. showLoginView(7) then opens
		// the password update view.
		SdkLogger.debug(TAG, "jumpToPasswordUpdate", "");
		ErrorReporter.report("LW_CHANGEPASSWORD_CALL");
		ErrorReporter.recordClick("st_login_randomPass_change");
		AutoPromptHelper.dismiss();
		// On success the original auto-login response, not response2, completes the login. onError
		// does nothing, so the login is not completed from this listener.
		PasswordUpdateWidget.setListener(new LoginResultListener() {
			@Override
			public void onSuccess(HttpResponse response2, AliyunRequest request) {
				onLoginSuccess(response);
			}

			@Override
			public void onError(HttpResponse response2, AliyunRequest request) {
			}
		});
		SdkGlobals.changingPassword = true;
		// 启动Activity
		LoginEventLogger.showLoginView(7);
	}

	/**
	 * 登陆成功后的处理
	 * */
	private static void onLoginSuccess(HttpResponse response) {
		// Both stats are recorded before processPageJump can divert to the alpha-test or
		// closed-server handling.
		ErrorReporter.report("LW_LOGIN_SUCC");
		ErrorReporter.recordClick("st_login_succ");
		// A true result means an alpha test or a closed server was already handed to LoginManager.
		// In that case neither success nor exit is notified, but flush() still always runs.
		if (!processPageJump(response)) {
			// 将loginingPrompt变为welcomePrompt
			changeToWelcomePrompt();
			// 通知登陆成功
			LoginNotifier.notifyResult(0,
					response.getMessage());
			LoginNotifier
					.notifyResult(-600,
							"登录退出");
		}
		LoginNotifier.flush();
	}
	
	
	/**
	 * 是否存在本地账号
	 * */
	public static boolean hasLocalAccounts() {
		// A null list counts as empty; any one non-empty table is enough.
		ArrayList<AccountRecord> GameAccounts = getGameAccounts();
		ArrayList<AccountRecordEntry> UserAccounts = getUserAccounts();
		ArrayList<UcidRecord> ThirdAccounts = getThirdPartyAccounts();
		return (GameAccounts != null && GameAccounts.size() > 0)
				|| (UserAccounts != null && UserAccounts.size() > 0)
				|| (ThirdAccounts != null && ThirdAccounts.size() > 0);
	}
	
	/**
	 * 获取最近使用的登录界面的类型
	 * 
	 * @param isFirstLogin
	 *            是否为第一次登录
	 * @return 最近使用的登录界面的类型
	 */
	static int getLastLoginWidgetType(boolean isFirstLogin) {
		// Example: on a channel other than ALIYUN with no third-party support, not a first login,
		// stored type 3 and phone login enabled, the result is 104; with type 1 it is 60.
		int loginViewType;
		// Any of these three conditions gives view 300. isAliyun needs the ALIYUN channel plus
		// stored type 702 or the manual-login preference.
		boolean isThirdParty = (!SdkGlobals.channel.equals("ALIYUN"))
				&& ThirdPartyLoginFacade.isSupported(SdkGlobals.channel);
		int accountType = SdkPrefs.getAccountType();
		boolean isAliyun = SdkGlobals.channel
				.equals("ALIYUN")
				&& (accountType == 702 || SdkPrefs
						.isManualLogin());
		boolean isFirst = isFirstLogin && ThirdPartyLoginFacade.isSupported(SdkGlobals.channel);
		if (isThirdParty || isFirst || isAliyun) {
			loginViewType = 300;
		} else if (isFirstLogin) {
			// For a first login the view is 60 when isLastUcLoginInDb is true or phone login is
			// off; otherwise getLoginViewType decides.
			if (!isLastUcLoginInDb() && PhoneLoginCtrl.isEnabled()) {
				loginViewType = getLoginViewType();
			} else {
				loginViewType = 60;
			}
		} else {
			if (isLastTicketLogin() && PhoneLoginCtrl.isEnabled()) {
				loginViewType = 104;
			} else {
				loginViewType = 60;
			}
		}
		SdkLogger.debug(TAG, "getLastLoginWidgetType", "判断本次登录所使用的类型 = "
				+ loginViewType);
		return loginViewType;
	}

	// 第三方账号手动登录
	private static void thirdPartyManualLogin(int type) {
		SdkLogger.debug(TAG, "thirdPartyManualLogin", "手动登录 loginViewType:" + type);
		
		// An empty "account" URL notifies -10 instead of opening any view.
		if(StringUtil.isEmpty(HostConfig.getUrl("account"))){
			SdkLogger.error(TAG, "thirdPartyManualLogin", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
			LoginNotifier.notifyResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
		} else {
			LoginEventLogger.showLoginView(type);
		}
		
	}

	// ticket手动登录
	private static void ticketManualLogin(int loginViewType) {
		SdkLogger.debug(TAG, "ticketManualLogin", "ticketManualLogin手动登录");
		ErrorReporter.report("LW_TICKET_MANUAL_LOGIN_CALL");
		SdkLogger.event("lw.mobi.init.pv", "S", "");
		// This check uses the "ucid" URL, not the "account" URL used by the third-party window.
		if (StringUtil.isEmpty(HostConfig.getUrl("ucid"))) {
			SdkLogger.error(TAG, "ticketManualLogin", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
			LoginNotifier.notifyResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
		} else {
			LoginEventLogger.showLoginView(loginViewType);
		}
	}

	/**
	 * QQ账号登陆初始化用户名设置 
	 * @param response
	 *            autoLogin返回结果
	 * */
	private static void decideQqInitLoginInfo(HttpResponse response) {
		// Checked again here. When no initialisation is needed, nothing further happens and no
		// success is notified from this method.
		if (QqInitWidget.needInit(response)) {
			// 登陆进入“简版”初始化UC用户名及密码的界面
			QqInitWidget.setResponse(response);
			QqInitWidget.setListener(new LoginResultListener() {
				@Override
				public void onSuccess(HttpResponse response2, AliyunRequest request) {
					// 检查是否有缓存的QQ账号信息
					QqLoginRecord record = ConfigManager.getQqRecordStore().findByGameId(
							SdkGlobals.gameParams.getGameId());
					if (null != record && StringUtil.isNotEmpty(record.getNickName())) {
						AutoPromptHelper.setQqNickName(record.getNickName());
					}
					onLoginSuccess(response);
				}

				@Override
				public void onError(HttpResponse response, AliyunRequest request) {
					// A failed initialisation only submits the failure stat.
					EventSubmitStore.getInstance().submit(StatEvents.c_login_fail);
				}
			});
			AutoPromptHelper.dismiss();
			SdkLogger.debug(TAG, "decisionsQqInitLoginInfo",
					"登录进入“简版”初始化UC用户名及密码的界面");
			// The view launch waits until the SDK activity is ready. The bundle asks for work type
			// 5 and login view 8, and the registry's showing flag is cleared just before show.
			SdkViewCtrl.getInstance().runWhenActivityReady(
					new Callback<Activity>() {

						public void handleResult(Integer resultCode,
								Activity activity) {
							// 运行在Activity创建回调中
							Bundle startActivityParams = new Bundle();
							startActivityParams.putString("from", "core");
							startActivityParams.putInt(
									"activity_work_type", 5);
							startActivityParams.putInt("login_view_type", 8);
							AccountWidgetRegistry.setShowing(false);
							SdkViewCtrl.getInstance().show(startActivityParams);
						}

						@Override
						public void callback(Integer resultCode, Activity obj) {
							handleResult(resultCode, obj);
						}
					});
		}
	}

	
	/**
	 *  支付宝账号自动登录
	 * */
	private static void alipayAutoLogin(final int loginViewType) {
		// The same flow as Taobao, except that the request is filled before the check and uses
		// encrypt type 0.
		SdkLogger.debug(TAG, "alipayAutoLogin", "支付宝账号自动登录");
		AliyunRequest request = new AliyunRequest();
		final String openUid = SdkPrefs.getOpenUid();
		final String access_token = SdkPrefs.getAccessToken();
		final String openSid = SdkPrefs.getOpenSid();
		request.setOpenSid(openSid);
		request.setOpenUid(openUid);
		request.setAccessToken(access_token);
		request.setEncryptType(0);
		request.setAccountType(302);
		final String ucid = SdkPrefs.getUcid();
		if (request.getAccountType() == 302
				&& (StringUtil.isNotEmpty(access_token) || (StringUtil
						.isNotEmpty(openUid) && StringUtil.isNotEmpty(openSid)))) {
			LoginManager.logoutCallback = retryLoginCallback;
			LoginManager.loginCallback = serverClosedCallback;
			LoginManager.switchCallback = alphaTestCallback;
			LoadingDialog.show(SdkGlobals.context);
			AutoPromptHelper.showAlipayLoginingPrompt(ucid);
			startLoginingPromptTimer();
			SdkGlobals.changingPassword = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginCancelled = false;
					HttpResponse autoLoginResponse = LoginManager.login(request);
					handleAutoLoginResult(loginViewType, autoLoginResponse);
				}
			}).start();
		} else {
			SdkLogger.debug(TAG, "taobaoAutoLogin", "淘宝自动登录失败，缓存参数缺失，类型："
					+ loginViewType);
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(loginViewType);
		}
	}

	/**
	 * 处理未开服弹窗，内测页面跳转
	 * */
	private static boolean processPageJump(HttpResponse response) {
		// Returns true only when the response carries data flagged as alpha test or as server not
		// open; the |= false lines keep the result false on all other paths.
		boolean hasException = false;
		SdkLogger.debug(TAG, "processPageJump", "在自动登录中，处理未开服，内测页面跳转");
		HttpResponse autoLoginResponse = response;
		if (autoLoginResponse == null) {
			SdkLogger.report(TAG, "processPageJump", "INNER",
					"autoLoginResponse == null", null, 3, "core_4.1.4");
			hasException |= false;
		} else {
			// autologin返回结果不为空，处理里面的“内测”，“应对审核”
			JSONObject autoLoginData = autoLoginResponse.getData();
			if (autoLoginData != null) {
				// 处理逻辑
				SdkGlobals.isAlphaTest = autoLoginResponse.isAlphaTest();
				SdkGlobals.isServerOpen = autoLoginResponse.isServerOpen();
				if (SdkGlobals.isAlphaTest) {
					// 处理成功，return
					AutoPromptHelper.dismiss();
					LoginManager.onAlphaTest();
					return true;
				} else if (!SdkGlobals.isServerOpen) {
					// 处理成功，return
					AutoPromptHelper.dismiss();
					LoginManager.onServerClosed();
					return true;
				}
				hasException |= false;
			} else {
				hasException |= false;
			}
		}
		return hasException;
	}
	
	private static void dispatchLoginByType() {
		SdkLogger.debug(TAG, "loginSwitch", "根据登录类型调用登录");
		// A remembered account name sends the user straight to the manual UC view and skips auto
		// login; ucManualLogin sets this name from preferences.
		if (StringUtil.isNotEmpty(SdkGlobals.lastAccount)) {
			showManualLogin(60);
		} else {
			int loginViewType = getLastLoginWidgetType(SdkPrefs.isFirstLogin());
			boolean isThirdPartLogin = getAutoLoginAccountType()!=-1;// 是否为QQ、支付宝或淘宝账号
			// Auto login runs only when the manual-login preference is off and auto login is
			// enabled. Many auto paths force the manual preference when they fall back.
			if((!SdkPrefs.isManualLogin() && SdkPrefs.isAutoLoginEnabled())){
				switchToAutoLogin(isThirdPartLogin,loginViewType);
			}else {
				switchToManualLogin(isThirdPartLogin,loginViewType);
			}
		}
	}

	// qq自动登录
	private static void qqAutoLogin(final int loginViewType) {
		// Credentials come from the per-game QQ record when it holds an access token, and
		// otherwise from preferences.
		SdkLogger.debug(TAG, "qqAutoLogin", "qqAutoLogin自动登录");
		final AliyunRequest request = new AliyunRequest();
		request.setAccountType(301);
		String access_token = null;
		String openid = null;
		String ucid = null;
		QqLoginRecord record = ConfigManager.getQqRecordStore().findByGameId(
				SdkGlobals.gameParams.getGameId());
		if (record != null && StringUtil.isNotEmpty(record.getAccessToken())) {
			// 获取access_token,openid
			access_token = record.getAccessToken();
			openid = record.getOpenId();
			ucid = record.getUcid();
			String ticket = record.getTicket();
			// When the record's ticket has a cached password in the ucid history, the request
			// becomes a type 0 password auto login and the open uid and token are blanked.
			if (StringUtil.isNotEmpty(ticket)) {
				AccountRecord ticketItem = ConfigManager
						.getUcidHistoryTable().find(ticket);
				if (ticketItem != null
						&& StringUtil.isNotEmpty(ticketItem.getPassword())) {
					// ticket对应的密码已缓存时，使用该账号登录
					request.setAccountType(0);
					request.setAccount(ticket);
					request.setPassword(ticketItem.getPassword());
					request.setEncryptType(1);
					request.setNeedCaptcha(false);
					request.setAutoLogin(true);
					request.setOpenUid("");
					request.setAccessToken("");

				}
			}
		} else {
			access_token = SdkPrefs.getQqAccessToken();
			openid = SdkPrefs.getQqOpenId();
			ucid = SdkPrefs.getQqUcid();
			if (StringUtil.isNotEmpty(access_token)
					&& StringUtil.isNotEmpty(openid)) {
				// Marked only when both preference values exist; the flag is set before the check
				// below.
				SdkGlobals.qqLoginPending = true;
			}
		}

		// The request proceeds as a type 0 ticket login, or as type 301 with both a token and an
		// openid. Example: a record with a token but no openid and no cached ticket password keeps
		// type 301 with an empty openid, so manual login is forced.
		if (!(request.getAccountType() == 301
				&& StringUtil.isNotEmpty(access_token) && StringUtil
					.isNotEmpty(openid))
				&& !(request.getAccountType() == 0)) {
			// 缓存信息缺失时，显示登录窗口
			SdkLogger.debug(TAG, "qqAutoLogin",
					"access_token 或 ticket 为空时，再次弹出登录页面，类型：" + loginViewType);
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(loginViewType);
		} else {
			// 页面展现回调
			LoginManager.logoutCallback = retryLoginCallback;
			// 自动登陆发送请求时回调
			LoginManager.loginCallback = serverClosedCallback;
			// 发送自动登陆成功后回调
			LoginManager.switchCallback = alphaTestCallback;
			// 显示LoadingDialog
			LoadingDialog.show(SdkGlobals.context);
			// 显示登录中的提示信息
			AutoPromptHelper.showQqLoginingPrompt(ucid);

			// 根据倒计时时长，判断启动弹框的时机
			startLoginingPromptTimer();
			SdkGlobals.changingPassword = false;
			// 填充login传入参数
			if (request.getAccountType() == 301) {
				// access_token
				request.setAccessToken(access_token);
				// openid
				request.setOpenUid(openid);
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					loginCancelled = false;
					HttpResponse autoLoginResponse = LoginManager.login(request);
					handleAutoLoginResult(loginViewType, autoLoginResponse);
				}
			}).start();
		}
	}
	
	/**
	 * 自动登录结果上报
	 * */
	private static void reportAutoLoginResult(HttpResponse response) {
		// The stat depends on response code 1 alone, independently of the isLoggedIn check that
		// chose the success branch.
		switch (response.getCode()) {
		case 1:
			SdkLogger.stat("autoLogin_succ", "", "");
			break;

		default:
			SdkLogger.stat("autoLOGIN_fail", "", "");
			break;
		}
		// Pairs with the "enter" event that ucAutoLogin logs before sending.
		SdkLogger.event("autoLogin_duration", "cost", "");

	}

	
		/**
		 * 启动自动登陆计时器
		 * 
		 * @param autoLoginElapse
		 *            倒计时时长（秒）
		 */
		private static void startAutoLoginTimer(int autoLoginElapse) {
			// Reached through a handler post from startLoginingPromptTimer. The task runs on the
			// Timer's own thread.
			synchronized (timerLock) {
				// An earlier countdown can no longer wake this login.
				if (null != loginTimer) {
					loginTimer.cancel();
				}
				loginTimerTask = new TimerTask() {
					@Override
					public void run() {
						// 标记为提示弹框可以进入显示区域
						promptReady = true;
						// 唤醒等待自动登录结果处理的线程
						completeAutoLogin();
					}
				};
				loginTimer = new Timer();
				// The delay is given in seconds and scheduled in milliseconds; an elapse of 3
				// fires after 3000 ms.
				loginTimer.schedule(loginTimerTask, autoLoginElapse * 1000);
			}
		}
	
	/*
	 * 判断数据库中最近一次登录是否为uc登录
	 * */
	
	private static boolean isLastUcLoginInDb() {
		// True only when the ucid history table's last login time is strictly later than the
		// account table's; equal times give false.
		boolean timeCompareFlag = ConfigManager.getAccountTable().getLastLoginTime() < ConfigManager
				.getUcidHistoryTable().getLastLoginTime();
		SdkLogger.debug(TAG, "isLastUCLoginInDb", "判断数据库中保存的上一次是否为uc登录:"
				+ timeCompareFlag);
		return timeCompareFlag;
	}
	
	// 手动登录，显示登录界面
		static void showManualLogin(int loginViewType) {
			// Always passes a non-third-party flag, but the ALIYUN override in switchToManualLogin
			// can still select view 300.
			switchToManualLogin(false, loginViewType);
		}
		
		/*
		 * 判断首选项中最近一次登录方式是否是TICKET
		 * */
		private static boolean isLastTicketLogin() {
			// Stored account type 3 marks a ticket login.
			boolean isTicket = (SdkPrefs.getAccountType() == 3);
			SdkLogger.debug(TAG, "isLastTicketLoginInPref", "判断首选项中保存的"
					+ "上一次登录是否为ticket登录 " + isTicket);
			return isTicket;
		}
	
		/*
		 * 返回QQ、支付宝或淘宝的账号类型，其他类型返回-1
		 * */
		private static int getAutoLoginAccountType() {
			// Any type other than 301, 302 or 303 maps to -1, which dispatchLoginByType treats as
			// not third-party.
			int type = SdkPrefs.getAccountType();
			int accountType = -1;
			switch (type) {
			case 301:
			case 302:
			case 303:
				accountType = type;
				break;
			default:
				break;
			}
			return accountType;
		}
	
	// ticket登录
	private static void ticketAutoLogin() {
		// The ticket is the password that the account table stores for the preference account; the
		// result is always handled with view 104.
		SdkLogger.debug(TAG, "ticketAutoLogin", "ticketAutoLogin自动登录");
		ErrorReporter.report("LW_TICKET_AUTO_LOGIN_CALL");
		final int type = SdkPrefs.getAccountType();
		final String account = SdkPrefs.getAccount(type);
		if (StringUtil.isNotEmpty(account)) {
			String ticket = ConfigManager.getAccountTable()
					.getPassword(account);
			if (StringUtil.isNotEmpty(ticket)) {
				// 页面展现回调
				LoginManager.logoutCallback = ticketLoginCallback;
				// 自动登陆发送请求时回调
				LoginManager.loginCallback = serverClosedCallback;
				// 发送自动登陆成功后回调
				LoginManager.switchCallback = alphaTestCallback;
				// 显示LoadingDialog
				LoadingDialog.show(SdkGlobals.context);
				// 准备登录提示消息
				AutoPromptHelper.showLoginingPrompt(account);
				// 根据倒计时时长，判断启动弹框的时机
				startLoginingPromptTimer();
				SdkGlobals.changingPassword = false;
				final AliyunRequest request = new AliyunRequest();
				request.setAccount(account);
				request.setAccountType(type);
				request.setTicket(ticket);
				request.setLoginMode(1);
				new Thread(new Runnable() {
					@Override
					public void run() {
						loginCancelled = false;
						HttpResponse autoLoginResponse = LoginManager.login(request);
						handleAutoLoginResult(104,
								autoLoginResponse);
					}
				}).start();
			} else {
				SdkLogger.debug(TAG, "ticketAutoLogin", "ticket为空时，强制进入手动登录界面");
				SdkPrefs.setManualLoginForced(true);
				showManualLogin(104);
			}
		} else {
			SdkLogger.debug(TAG, "ticketAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
			SdkPrefs.setManualLoginForced(true);
			// With no stored account, the manual window picks its view from local accounts and
			// network state, not 104.
			showManualLogin(getLoginViewType());
		}
	}
	 

	// 第三方登录
	private static void thirdPartyAutoLogin() {
		// Types above 700 take the config-item ticket path. Others need a stored ucid record,
		// whose password is sent with encrypt type 1.
		SdkLogger.debug(TAG, "thirdPartyAutoLogin", "thirdPartyautoLogin自动登录");
		ErrorReporter.report("LW_THIRD_PARTY_AUTO_LOGIN_CALL");
		final int accountType = SdkPrefs.getAccountType();
		final String thirdPartyAccount = SdkPrefs.getThirdPartyAccount();
		if (StringUtil.isNotEmpty(thirdPartyAccount)) {
			if (accountType > 700) {
				thirdPartyTicketLogin(accountType, thirdPartyAccount);
			} else {
				UcidRecord record = ConfigManager
						.getUcidRecordTable().find(accountType, thirdPartyAccount);
				if (null != record) {
					LoginManager.logoutCallback = thirdPartyLoginCallback;
					LoginManager.loginCallback = serverClosedCallback;
					LoginManager.switchCallback = alphaTestCallback;
					LoadingDialog.show(SdkGlobals.context);
					AutoPromptHelper.showLoginingPrompt(thirdPartyAccount);

					startLoginingPromptTimer();
					SdkGlobals.changingPassword = false;
					final AliyunRequest request = new AliyunRequest();
					request.setAccount(thirdPartyAccount);
					request.setAccountType(accountType);
					request.setPassword(record.getPassword());
					request.setEncryptType(1);
					request.setLoginMode(1);
					new Thread(new Runnable() {
						@Override
						public void run() {
							loginCancelled = false;
							HttpResponse autoLoginResponse = ThirdPartyLoginFacade
									.loginThirdParty(SdkGlobals.channel, request);
							handleAutoLoginResult(300,
									autoLoginResponse);
						}
					}).start();
				} else {
					SdkLogger.debug(TAG, "thirdPartyAutoLogin", "ticket为空时，强制进入手动登录界面");
					SdkPrefs.setManualLoginForced(true);
					showManualLogin(300);
				}
			}
		} else {
			SdkLogger.debug(TAG, "thirdPartyAutoLogin", "防止第一次登录，未注册账号的情况下登录，再次弹出登录页面");
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(300);
		}
	}

	// 启动 UC 手动登陆
	private static void ucManualLogin() {
		// The "init.pv" event is logged before the URL check, so it is counted even when no window
		// opens.
		SdkLogger.debug(TAG, "ucManualLogin", "ucManualLogin手动登录");
		ErrorReporter.report("LW_UC_MANUAL_LOGIN_CALL");
		SdkLogger.event("lw.uc.init.pv" , "S", "");//进入uc登录窗口的计数
		if(StringUtil.isEmpty(HostConfig.getUrl("ucid"))){
			SdkLogger.error(TAG, "login(gameuser)", "登录调用时 SDK Server 登录服务的URL为空，需检查初始化是否存在问题！");
			LoginNotifier.notifyResult(-10, "初始化时获取的登录地址为空，需要检查SDK Server接口返回！");
		} else {
			String name = SdkPrefs.getLastUserName();
			// The last user name is copied only when no account is remembered yet; a copied name
			// makes the next dispatchLoginByType skip auto login.
			if (StringUtil.isNotEmpty(name) && StringUtil.isEmpty(SdkGlobals.lastAccount)) {
				// 保存用户名并启动进入页面
				SdkGlobals.lastAccount = name;
			}
			LoginEventLogger.showLoginView(getLoginViewType());
		}
	}

	
	// UC账号自动登录
	private static void ucAutoLogin() {
		// Four guards must pass: an account, no captcha requirement, a stored password, and a
		// valid login state. A failure at any of them forces manual login on view 60.
		SdkLogger.debug(TAG, "ucAutoLogin", "自动登录");
		ErrorReporter.report("LW_UC_AUTO_LOGIN_CALL");
		final int type = SdkPrefs.getAccountType(); // account来源
		final String account = SdkPrefs.getAccount(type);
		if (StringUtil.isNotEmpty(account)) {
			if (!LoginManager.isNeedCaptcha(account)) {
				AccountRecord record = LoginManager.getAccountRecord(account);
				String password = "";
				if (null == record) {
					password = "";
				} else {
					password = record.getPassword();
				}
				if (StringUtil.isNotEmpty(password)) {
					LoginManager.updateAlphaAccount(account);
					// A true return routes to manual login. Only false continues with the password
					// auto login. Reaching this line with a non-empty password implies the record
					// was found, so getLastLoginTime is reached only on a non-null record.
					if (!LoginManager.isLoginStateInvalid(record.getLastLoginTime(), account)) {
						// The flag is cleared only once every guard has passed, right before the
						// request is built.
						SdkGlobals.ucAutoLoginFlag = false;
						final AliyunRequest request = new AliyunRequest();
						request.setAccount(account);
						request.setAccountType(type);
						request.setPassword(password);
						request.setAutoLogin(true);
						request.setEncryptType(1);
						request.setLoginMode(1);
						// 页面展现回调
						LoginManager.logoutCallback = ucLoginCallback;
						// 自动登陆发送请求时回调
						LoginManager.loginCallback = serverClosedCallback;
						// 发送自动登陆成功后回调
						LoginManager.switchCallback = alphaTestCallback;
						SdkLogger.event("autoLogin_duration", "enter", "");
						// 显示LoadingDialog
						LoadingDialog.show(SdkGlobals.context);
						// 准备登录提示消息, 1为UC账号
						if (type == 1) {
							AutoPromptHelper.showUcLoginingPrompt();
							startLoginingPromptTimer();
						} else {
							// The prompt shows the part before the first '#'; "abc#12" shows
							// "abc".
							AutoPromptHelper.showLoginingPrompt(account.split("#")[0]);
							startLoginingPromptTimer();
						}

						SdkGlobals.changingPassword = false;
						new Thread(new Runnable() {
							@Override
							public void run() {
								loginCancelled = false;
								HttpResponse autoLoginResponse = LoginManager.login(request);
								handleAutoLoginResult(60, autoLoginResponse);
							}
						}).start();
					} else {
						SdkPrefs.setManualLoginForced(true);
						showManualLogin(60);
					}
				} else {
					SdkPrefs.setManualLoginForced(true);
					showManualLogin(60);
				}
			} else {
				SdkPrefs.setManualLoginForced(true);
				showManualLogin(60);
			}
		} else {
			SdkPrefs.setManualLoginForced(true);
			showManualLogin(60);
		}
	}
	
	/**
	 * 启动登录中提示的倒计时
	 */
	private synchronized static void startLoginingPromptTimer() {
		// The user-change feature or a non-positive elapse disables the wait, so a successful
		// result is handled as soon as it arrives.
		SdkLogger.debug(TAG, "startLoginingPromptTimer", " 启动 LoginingPrompt 倒计时");
		boolean userChange = SdkGlobals.gameParams
				.getFeatureSwitch().isEnableUserChange();
		final int elapseLoginElapse = LoginTipsManager.getAutoLoginElapse();
		if (userChange || elapseLoginElapse <= 0) {
			SdkLogger.debug(TAG, "startLoginingPromptTimer", String.format(
					"无效的倒计时长，autoLoginElapse = <%d>s", elapseLoginElapse));
			promptReady = true;
		} else {
			// Cleared here on the calling thread before the timer exists, so a fast response still
			// waits. The timer itself starts later from the posted runnable.
			promptReady = false;
			SdkGlobals.handler.post(new Runnable() {

				@Override
				public void run() {
					startAutoLoginTimer(elapseLoginElapse);
				}
			});
		}
	}

	// 自动登录完成后，将登录中提示变为欢迎提示
	private static void changeToWelcomePrompt() {

		// Picks the welcome text from the stored account type. Type 0 shows the account before
		// '#'; type 301 shows nothing without a cached nickname. Type 0 or 3 with an empty
		// account, and unlisted types up to 500, are reported and get the default prompt.
		SdkLogger.debug(TAG, "changeToWelcomePrompt", "将loginingPrompt变为welcomePrompt");
		final int accountType = SdkPrefs.getAccountType();
		final String account = SdkGlobals.loginAccount;

		if (1 == accountType) {
			AutoPromptHelper.showUcWelcomePrompt();
		} else if (accountType == 0
				&& StringUtil.isNotEmpty(account)) {
			AutoPromptHelper.showWelcomePrompt(account.split("#")[0]);
		} else if (3 == accountType
				&& StringUtil.isNotEmpty(account)) {
			AutoPromptHelper.showWelcomePrompt(account);
		} else if (301 == accountType) {
			QqLoginRecord record = ConfigManager
					.getQqRecordStore().findByGameId(SdkGlobals.gameParams.getGameId());
			if (record != null && StringUtil.isNotEmpty(record.getNickName())) {
				AutoPromptHelper.showQqWelcomePrompt(record.getNickName());
			}
		} else if (302 == accountType) {
			AutoPromptHelper.showAlipayWelcomePrompt(SdkGlobals.thirdPartyUserName);
		} else if (303 == accountType) {
			AutoPromptHelper.showTaobaoWelcomePrompt(SdkGlobals.thirdPartyUserName);
		} else if (accountType > 500) {
			switch (accountType) {

			case 701:
				AutoPromptHelper.showThirdPartyWelcomePrompt(SdkGlobals.thirdPartyUserName);
				break;
			case 702:
				AutoPromptHelper.showWelcomePrompt(SdkGlobals.thirdPartyUserName);
				break;
			default:
				AutoPromptHelper.showWelcomePrompt(account);
				break;
			}
		} else {
			SdkLogger
					.report(TAG,
							"changeToWelcomePrompt",
							"unknown",
							"账户类型和账户信息对应不上，accountType == "
									+ accountType + "， account == " + account,
							null, 3, "core_4.1.4");
			// 显示默认的欢迎提示语
			AutoPromptHelper.showDefaultWelcomePrompt();
		}

	}

	
	/**
	 * 根据当前网络状态及是否已经存在本地账号信息，获取登录窗内优先显示的登录界面的类型
	 * 
	 * @return 登录窗内优先显示的登录界面的类型
	 */
	private static int getLoginViewType() {
		// With local accounts the choice is 60 or 104 from isLastUcLoginInDb. Without them, phone
		// quick login with a network gives 100; otherwise the "smsCodeSwitch" switch chooses 101
		// over 62. Example: no accounts, offline, switch on gives 101.
		int type;
		if (hasLocalAccounts()) {
			type = isLastUcLoginInDb()?60:104;
		} else {
			boolean hasNetwork = NetworkUtil.isNetworkAvailable(SdkGlobals.context);
			if (PhoneQuickLoginCtrl.phoneLoginEnabled && hasNetwork) {
				type = 100;
			} else {
				type = SwitchStore.isEnabled("smsCodeSwitch") ? 101
						: 62;
			}
		}
		return type;
	}
	
	/**
	 * 获取本地的游戏账号
	 * */
	private static ArrayList<AccountRecord> getGameAccounts() {
		// These three table getters feed hasLocalAccounts.
		return ConfigManager.getUcidHistoryTable().getAll();
	}
	
	/**
	 * 获取自动登录的用户账号
	 * */
	private static ArrayList<AccountRecordEntry> getUserAccounts() {
		return ConfigManager.getAccountTable().getAll();
	}
	
	/**
	 * 获取第三方账号
	 * */
	private static ArrayList<UcidRecord> getThirdPartyAccounts() {
		return ConfigManager.getUcidRecordTable().getAll();
	}
	
	
	
}
