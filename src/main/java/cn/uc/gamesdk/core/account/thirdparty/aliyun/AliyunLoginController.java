/*
 * Logs a player in with the device's Aliyun account: it logs in automatically when it can, and
 * otherwise shows a chooser between Aliyun and UC login. show() decides the path. login() then
 * starts a chain of callbacks: fetchDynamicCode runs a network call on a new thread,
 * AliyunHelper.fetchToken passes its token to accountInfoListener, and loginWithAccount and
 * startLoginRequest send the request, whose reply arrives on loginResultListener. A failure at any
 * step goes to onLoginFail, which returns to the chooser. When the device has no account, a click
 * launches the system login activity, and its result comes back through activityResultListener to
 * retry the chain. The steps share the flags canAutoLogin, loginInProgress, pendingAutoLogin and
 * autoPromptSkipped.
 */
package cn.uc.gamesdk.core.account.thirdparty.aliyun;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountViewController;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginRequestHelper;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginResultListener;
import cn.uc.gamesdk.core.bridge.service.CommonService;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.event.EventSubmitStore;
import cn.uc.gamesdk.core.stat.event.StatEvents;
import cn.uc.gamesdk.core.tips.prompt.AutoPromptHelper;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.data.model.ConfigItem;
import cn.uc.gamesdk.lib.log.LogConfig;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 登录流程：如果os支持并且满足自动登录条件则自动登录
 * 否则弹出选择窗口，如果选择UC登录则显示UC登录界面，如果选择alyun登录则启动alyun登录
 */
public class AliyunLoginController extends AccountWidget implements AccountViewController {

	private static final String TAG = "AliyunLoginCtrl";

	/**
	 * Ids that the widget passes as the Integer argument of clickListener: 0x100 starts an Aliyun
	 * login and 0x101 switches to the UC login view.
	 */
	public static class ClickIds {
		public static final int ACTION_ALIYUN_LOGIN = 0x100;
		public static final int ACTION_UC_LOGIN = 0x101;
	}

	/**
	 * Set only by an Aliyun click, so fetchTokenThenLogin may launch the system login page when no
	 * device account exists.
	 */
	private boolean pendingAutoLogin = false;

	/**
	 * When the activity is not null and the OS is supported, the account is loaded and
	 * needCheckAutoLogin is set, so the first show() tries an automatic login.
	 */
	public AliyunLoginController(Activity activity, Callback<Activity> dismissListener) {
		super(activity, dismissListener);
		SdkLogger.debug(TAG, "AliyunLoginCtrl", "");
		if (activity == null) {
			return;
		}
		// Without an activity isOsSupported stays false, so show falls back to the UC login
		// view.
		isOsSupported = AliyunHelper.isSupported(activity);
		if (isOsSupported) {
			loadAccount();
			needCheckAutoLogin = true;
		}
	}

	/**
	 * Recomputed by checkCanAutoLogin and cleared on an Aliyun click; the auto prompt is shown and
	 * dismissed only while it is true.
	 */
	boolean canAutoLogin = false;
	/**
	 * show() clears this only on the UC-view and auto-login paths, because the chooser path
	 * returns early through super.show().
	 */
	boolean needCheckAutoLogin = false;
	/**
	 * Set by login() and cleared by onLoginFail; while it is set, further Aliyun clicks are
	 * dropped.
	 */
	boolean loginInProgress = false;
	boolean isOsSupported = false;

	/**
	 * Device account from AliyunHelper, or null when there is none; its name is sent as the login
	 * account and is used to look up the prompt text.
	 */
	private Account account;

	@SuppressLint("NewApi")
	private void loadAccount() {
		this.account = AliyunHelper.getAccount(activity);
	}

	/**
	 * True only on a supported OS with an account, and either a past UC id login or a switch tip
	 * not yet shown. Example: no UC id login and the tip already shown gives (false || false), so
	 * the result is false and the chooser appears.
	 */
	private boolean checkCanAutoLogin() {
		SdkLogger.debug(TAG, "isCanAutoLogin", "");
		canAutoLogin = false;
		if (isOsSupported) {
			boolean isOnceUcIdLogin = SdkPrefs.isOnceUcIdLogin();
			boolean hasShow = SdkPrefs.hasShowSwitchAccountTip();
			canAutoLogin = (isOnceUcIdLogin || !hasShow) && account != null;
		}
		return canAutoLogin;
	}

	@Override
	public LoginWidget createLayout(int id) {
		// Returns null when the OS is unsupported; in that case show() never reaches the chooser.
		return isOsSupported ? new AliyunLoginWidget(activity, id, clickListener) : null;
	}

	/**
	 * The widget calls callback, which forwards to onClick with the click id.
	 */
	private Callback<View> clickListener = new Callback<View>() {
		public void onClick(Integer id, View view){
			switch (id) {
			case ClickIds.ACTION_ALIYUN_LOGIN:
				SdkLogger.debug(TAG, "", "click  aliyun login");
				if (loginInProgress) {
					SdkLogger.warn(TAG, "", "login aborded");
					break;
				}
				// pendingAutoLogin lets a missing account open the system login page; clearing
				// canAutoLogin keeps a manual login from showing or dismissing the auto prompt.
				AliyunLoginController.this.pendingAutoLogin = true;
				AliyunLoginController.this.canAutoLogin = false;
				login();
				break;
			case ClickIds.ACTION_UC_LOGIN:
				SdkLogger.debug(TAG, "", "click  uc login");
				// When UC login view 60 finishes, onFinishListener shows this chooser again.
				// Setting the tip flag leaves checkCanAutoLogin depending only on a past UC id
				// login.
				AccountWidgetRegistry.setFinishListener(60, onFinishListener);
				SdkPrefs.setShowSwitchAccountTip(true);
				showUcLoginView();
				break;
			default:
			}
		}

		@Override
		public void callback(Integer msgType, View msgData) {
			onClick(msgType, msgData);
		}
	};

	/**
	 * Looks up widget 300 for the activity and casts it to this class. Clearing needCheckAutoLogin
	 * makes show() display the chooser instead of logging in automatically again.
	 */
	static AccountWidgetRegistry.OnFinishListener onFinishListener = new AccountWidgetRegistry.OnFinishListener() {
		@Override
		public void onFinish(Activity activity){
			SdkLogger.debug(TAG, "onFinish", "");
			AliyunLoginController ctrl = (AliyunLoginController) AccountWidgetRegistry.getWidget(300,
					activity);
			ctrl.needCheckAutoLogin = false;
			ctrl.show();
		}
	};

	/**
	 * Passed to AliyunHelper.startLogin and matched against the requestCode in the result bundle.
	 */
	public static final int loginRequestCode = 0x201;

	/**
	 * Registered on SdkViewCtrl just before the system login activity starts, and unregistered
	 * once the matching result arrives. RESULT_OK reloads the account and retries; any other
	 * result fails. It always returns false.
	 */
	private SdkCallbackListener<Boolean, Bundle> activityResultListener = new SdkCallbackListener<Boolean, Bundle>(){
		public Boolean onActivityResult(int type, Bundle msg){
			if (type == 13) {
				SdkLogger.debug(TAG, "actionListener.callback", "onActivityResult");
				int requestCode = msg.getInt("requestCode");
				if (requestCode == loginRequestCode) {
					int resultCode = msg.getInt("resultCode");
					if (resultCode == Activity.RESULT_OK) {
						loadAccount();
						fetchTokenThenLogin();
					} else {
						onLoginFail("账号未登录");
					}
					SdkViewCtrl.getInstance().setCallbackListener(null);
				}
			}
			return false;
		}

		@Override
		public Boolean callback(int msgType, Bundle msgData){
			return onActivityResult(msgType, msgData);
		}
	};

	@SuppressLint("NewApi")
	private void loginWithAccount(String token){
		// Both the token and the account are needed, because the account name is sent as the login
		// account.
		if (token == null || this.account == null) {
			onLoginFail("登录异常");
			return;
		}
		final AliyunRequest request = new AliyunRequest();

		String mail = this.account.name;
		request.setAccount(mail);
		request.setToken(token);
		startLoginRequest(request);
	}

	/**
	 * Picks one of three paths: a device account fetches a code and a token; no account after an
	 * Aliyun click opens the system login page; otherwise the login fails.
	 */
	protected void fetchTokenThenLogin(){
		SdkLogger.debug(TAG, "fetchCodeAndTokenThenLogin", "");
		handler.sendEmptyMessage(1);
		if (account != null) {
			fetchDynamicCode(new Callback<String>(){
				public void onDynamicCode(Integer id, String dynamicCode){
					// An empty or null code is ignored here, because the failure path in
					// fetchDynamicCode has already called onLoginFail.
					if (!StringUtil.isEmpty(dynamicCode)) {
						AliyunHelper.fetchToken(AliyunLoginController.this.account, dynamicCode,
								activity, accountInfoListener);
					}
				}

				@Override
				public void callback(Integer msgType, String msgData){
					onDynamicCode(msgType, msgData);
				}
			}); // 当前设备已绑定阿里云帐户
		} else if (pendingAutoLogin) {
			handler.sendEmptyMessage(2);
			SdkViewCtrl.getInstance().setCallbackListener(activityResultListener);
			AliyunHelper.startLogin(activity, loginRequestCode);
			// Cleared so that if the retry after the activity result still finds no account, it
			// fails instead of launching the page again.
			pendingAutoLogin = false;
		} else {
			onLoginFail("阿里云账号不存在");
		}
	}

	@SuppressLint("NewApi")
	private Callback<String> accountInfoListener = new Callback<String>(){
		public void onAccountInfo(Integer id, final String token){
			if (token != null) {
				loginWithAccount(token);
			} else {
				onLoginFail("获取账号信息失败");
			}
		}

		@Override
		public void callback(Integer msgType, String msgData){
			onAccountInfo(msgType, msgData);
		}
	};

	/**
	 * handleLoginResult runs before the registry is cleared and the SDK view is finished.
	 */
	private void onLoginSuccess(HttpResponse response){
		SdkLogger.debug(TAG, "onLoginSuccess", "");
		if (!response.isSuccess()) {
			onLoginFail(response == null ? "无响应" : response.getMessage());
		} else {
			SdkViewCtrl.getInstance().closeAllViews();
			handler.sendEmptyMessage(2);
			handleLoginResult(response);
			AccountWidgetRegistry.clear();
			SdkViewCtrl.getInstance().finish();
		}
	}

	private void onLoginFail(String errMsg){
		SdkLogger.debug(TAG, "onLoginFail", "errMsg:" + errMsg);
		// A null message, as sent by a cancelled prompt, shows no toast.
		if (StringUtil.isNotEmpty(errMsg)) {
			ToastUtil.show(errMsg);
		}
		handler.sendEmptyMessage(2);
		loginInProgress = false;
		dismissAutoPrompt(false);
		showChooseAccountUI();
	}

	/**
	 * Acts only when the attempt was an automatic login; a success shows a welcome naming the
	 * display name of the type 702 config entry.
	 */
	private void dismissAutoPrompt(boolean loginSuccess){
		SdkLogger.debug(TAG, "checkDissmissAutoPrompt", "");
		if (canAutoLogin) {
			SdkGlobals.isPrompting = false;
			if (loginSuccess) {
				AutoPromptHelper.showWelcomePrompt(ConfigManager.getThirdPartyTable().findByType(702).displayName);
			} else {
				AutoPromptHelper.dismiss();
			}
		}
	}

	private void showAutoPrompt(String text){
		SdkLogger.debug(TAG, "checkShowAutoPrompt", "");
		if (canAutoLogin) {
			AutoPromptHelper.showLoginingPrompt(text);
			// Cancelling the prompt sets autoPromptSkipped, so a reply that arrives later is
			// ignored by loginResultListener and handleLoginResult, and the chooser is shown.
			LoginManager.onAutoPromptCancel = new Callback<Object>(){
				@Override
				public void callback(Integer msgType, Object msgData){
					autoPromptSkipped = true;
					onLoginFail(null);
				}
			};
		}
	}

	private void login(){
		SdkLogger.debug(TAG, "login", "");
		handler.sendEmptyMessage(1);
		loginInProgress = true;
		// Reset for each attempt, so a cancel from an earlier prompt cannot block this one.
		autoPromptSkipped = false;
		fetchTokenThenLogin();
	}

	@SuppressLint("NewApi")
	private void fetchDynamicCode(final Callback<String> listener){
		SdkLogger.debug(TAG, "getDynamicCode", "");
		// The prompt text is the display name of the config entry matching type 702 and the
		// account name, or an empty string if there is none.
		ConfigItem configItem = ConfigManager.getThirdPartyTable().find(702,
				account.name);
		showAutoPrompt((configItem != null ? configItem.displayName : ""));
		// The network call runs off the calling thread, so the listener, and onLoginFail on
		// failure, run on this new thread.
		new Thread(){
			@Override
			public void run(){
				String dynamicCode = null;
				ApiClient apiClient = new ApiClient();
				HttpResponse response = apiClient.execute("ali.getYunOSDynamicCode",
						null, "core_4.1.4");
				if (response == null || !response.isSuccess()) {
					String errMsg = (response == null ? "获取账号信息失败" : response.getMessage());
					onLoginFail(errMsg);
				} else {
					JSONObject jData = response.getData();
					// optString gives an empty string when "code" is missing, and the listener
					// skips an empty code.
					dynamicCode = jData.optString("code");
				}
				SdkLogger.debug(TAG, "getDynamicCode", "dynamicCode：" + dynamicCode);
				// Always called, with null after a failed request.
				listener.callback(-2, dynamicCode);
			}
		}.start();
	}

	private LoginResultListener loginResultListener = new LoginResultListener(){
		@Override
		public void onSuccess(HttpResponse res, AliyunRequest request){
			SdkLogger.debug(TAG, "", "onSuccess：" + res.toLogString());
			if (!autoPromptSkipped) {
				onLoginSuccess(res);
			}
		}

		@Override
		public void onError(HttpResponse res, AliyunRequest request){
			SdkLogger.debug(TAG, "", "onError：" + res.toLogString());
			EventSubmitStore.getInstance().submit(StatEvents.c_login_fail);
			SdkPrefs.setShowSwitchAccountTip(true);
			SdkGlobals.loginSucceeded = false;
			// Any code other than -11 returns the player to the chooser with the server message;
			// for -11 the UI is left as it is.
			if (res.getCode() != -11) {
				String text = res == null ? "阿里云账号登录失败" : res.getMessage();
				onLoginFail(text);
			}
		}
	};

	boolean autoPromptSkipped = false;

	/**
	 * Fills the fixed request fields before sending; the reply arrives on loginResultListener.
	 */
	private void startLoginRequest(final AliyunRequest request){
		request.setAccountType(702);
		request.setLoginMode(0);
		request.setSource(1);
		LoginRequestHelper.send(request, loginResultListener);
	}

	@Override
	protected BaseConfig createConfig(){
		return null;
	}

	@Override
	public void handleLoginResult(HttpResponse response){
		// Nothing happens without an activity or after the prompt was cancelled.
		if (activity == null || autoPromptSkipped) {
			return;
		}
		if (response != null && response.isSuccess()) {
			SdkGlobals.isServerOpen = response.isServerOpen();

			SdkGlobals.isAlphaTest = response.isAlphaTest();
			// An alpha test is checked before a closed server; only when neither applies are
			// listeners notified, with 0 and then -600, and the relogin state reset.
			if (SdkGlobals.isAlphaTest) {
				LoginManager.onAlphaTest();
			} else if (!SdkGlobals.isServerOpen) {
				LoginManager.onServerClosed();
			} else {
				dismissAutoPrompt(true);
				LoginNotifier.notifyResult(0, response.getMessage());
				LoginNotifier.notifyResult(-600, "登录退出");
				LoginNotifier.flush();
				LogConfig.reset();
				CommonService.currentNativeSourcePageInfo = null;
				SdkGlobals.inRelogin = false;
			}
		}
	}

	private void showChooseAccountUI(){
		SdkLogger.debug(TAG, "showChooseAccountUI", "");
		// The chooser layout is created on first use, with id 300.
		if (widget == null) {
			widget = createLayout(300);
		}
		show();
	}

	private void showUcLoginView(){
		AccountWidgetRegistry.getWidget(60, activity).show();
		hideWidget();
	}

	/**
	 * Unsupported OS: the UC view is shown and false is returned. Supported and auto login
	 * allowed: login() runs and false is returned. Otherwise the chooser is shown through
	 * super.show().
	 */
	@Override
	public synchronized boolean show(){
		SdkLogger.debug(TAG, "showView", "isOSSupport：" + isOsSupported
				+ " isNeedCheckAutoLogin：" + needCheckAutoLogin);
		boolean success = false;
		if (!isOsSupported) { // 不支持
			showUcLoginView();
		} else {
			if (!needCheckAutoLogin || !checkCanAutoLogin()) {
				return super.show();
			} else { // 自动登录
				login();
			}
		}
		needCheckAutoLogin = false;
		return success;
	}

}
