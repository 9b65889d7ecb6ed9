/*
 * Registers an account with the server and records the result locally. registerWithRetry waits for
 * the system config, builds a request carrying the RSA-encrypted password, and sends it. Login
 * types above 500 go to the channel's third-party method; all others go to ucid registration. A
 * reply code of 133 refreshes the RSA key and calls registerWithRetry again with one fewer retry.
 * Both routes copy the captcha flag from the reply into static state, which isCaptchaRequired
 * reads. A successful registerUcid keeps sid, timeout, ucid, game name and credential in static
 * fields, and completeRegistration reads them later, so it must run after a successful
 * registerUcid.
 */
package cn.uc.gamesdk.core.account;

import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginFacade;
import cn.uc.gamesdk.core.config.LoginStateStore;
import cn.uc.gamesdk.core.config.SystemConfigController;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.hook.PostLoginHook;
import cn.uc.gamesdk.lib.model.RegisterInfo;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.db.table.UcidHistoryTable;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.http.request.RegisterRequest;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册处理中心
 */
public class RegisterController {

	public static final String TAG = "RegisteCtrl";
	/**
	 * These fields are written only by a successful registerUcid; completeRegistration reads them.
	 * Until then they hold 0 or null.
	 */
	private static int isAlpha;
	private static String gameName;
	private static int ucid;
	private static int timeout;
	private static String sid;
	private static String credential;

	/**
	 * Read by isCaptchaRequired and written only by applyCaptchaFlag.
	 */
	private static boolean isCheckCaptcha = false;

	/**
	 * Copies the form fields into a request of type 1 and sets the RSA-encrypted password. An
	 * empty password or an encryption error throws with a message for the user, and
	 * registerWithRetry turns that message into a failure response.
	 */
	private static RegisterRequest buildRegisterRequest(RegisterInfo registerInfo) throws Exception {
		RegisterRequest request = new RegisterRequest();
		request.setUserName(registerInfo.getUserName());
		request.setAccount(registerInfo.getAccount());

		request.setCaptcha(registerInfo.getCaptcha());
		request.setCredential(registerInfo.getCredential());
		request.setExtraInfo(registerInfo.getExtraInfo());
		request.setRequestType(1);

		// Set globally before the password check, so it changes even when building the request
		// fails. registerUcid reads it later for the saved record.
		SdkGlobals.rememberPassword = registerInfo.isRememberPassword();

		String pwd = registerInfo.getPassword();
		if (StringUtil.isEmpty(pwd)) {
			throw new Exception("密码为空，请重新输入");
		}
		try {
			// Any encryption exception is replaced by a fixed message, so its cause is not passed
			// on.
			String rsaEncode = RsaCipher.encrypt(1, pwd);
			request.setEncryptedPassword(rsaEncode);
		} catch (Exception e) {
			throw new Exception("密码进行RSA加密时失败");
		}

		return request;
	}

	/**
	 * retryTime limits the recursion on code 133. With retryTime 1, a first 133 refreshes the key
	 * and calls again with 0; a second 133 then returns error -5 and makes no further call.
	 */
	public static HttpResponse registerWithRetry(int retryTime, RegisterInfo registerInfo) {
		HttpResponse resp = null;
		SdkLogger.debug(TAG, "registerInternal", "开始注册");

		// No request is built until the system config result reports success.
		if (!SystemConfigController.waitSystemConfigResult()) {
			resp = HttpResponse.failure("网络错误，请稍后再试");
			return resp;
		}

		RegisterRequest request = null;
		try {
			request = buildRegisterRequest(registerInfo);
		} catch (Exception e) {
			resp = HttpResponse.failure(e.getMessage());
			return resp;
		}

		// Types above 500 use the register method chosen by SdkGlobals.channel; every other type
		// uses ucid registration.
		if (registerInfo.getLoginType() > 500) {
			resp = registerViaThirdParty(registerInfo, request);
		} else {
			resp = registerUcid(registerInfo, request);
		}

		if (resp.getCode() == 133) {
			if (retryTime > 0) {
				// A failed key refresh ends the retries with the same -5 error as running out of
				// retries.
				if (RsaCipher.refreshKey()) {
					resp = registerWithRetry(retryTime - 1, registerInfo);
				} else {
					resp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
				}
			} else {
				resp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
			}
			return resp;

		} else if (resp.getCode() == 134) {
			// Code 134 only shows a toast; the server response is still returned as it came.
			ToastUtil.show("安全验证失败，请联系客服。");
		} else if (resp.getCode() == 99) {
			// Code 99 is replaced by the generic -5 network error.
			resp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
			return resp;
		}

		SdkLogger.debug(TAG, "registerInternal", "结束注册");
		return resp;
	}

	/**
	 * On success this stores a history row with the request's account and credential plus the
	 * current game and channel. It sets no session state.
	 */
	private static HttpResponse registerViaThirdParty(RegisterInfo registerInfo, RegisterRequest request) {
		String method = ThirdPartyLoginFacade.getRegisterMethodName(SdkGlobals.channel);
		HttpResponse resp = ApiClient.request(method, request, "core_4.1.4");
		applyCaptchaFlag(resp.getData());

		if (resp.isSuccess()) {
			UcidRecord loginRecord = new UcidRecord();
			loginRecord.setAccount(request.getAccount());
			loginRecord.setPassword(request.getCredential());
			loginRecord.setGameId(SdkGlobals.gameParams.getGameId());
			loginRecord.setGameName(SdkGlobals.gameName);
			loginRecord.setLoginTime(System.currentTimeMillis());
			loginRecord.setPlatformId(SdkGlobals.channel);
			loginRecord.setAccountType(registerInfo.getLoginType());
			saveThirdPartyHistory(loginRecord);
		}
		return resp;
	}

	private static void saveThirdPartyHistory(UcidRecord record) {
		SdkLogger.debug(TAG, "saveUcidRecord", "更新第三方账号登录历史");
		ConfigManager.getUcidRecordTable().insert(record);
	}

	private static void applyCaptchaFlag(Object data) {
		if (!(data instanceof JSONObject)) {
			return;
		}
		// A reply object without the key reads as 0 and clears the flag. A value other than 0 or 1
		// is reported and leaves the previous flag in place.
		int isCheckCaptcha = ((JSONObject) data).optInt("isCheckCaptcha", 0);
		if (isCheckCaptcha == 0) {
			RegisterController.isCheckCaptcha = false;
		} else if (isCheckCaptcha == 1) {
			RegisterController.isCheckCaptcha = true;
		} else {
			SdkLogger.report(TAG, "register", "json", "server return isCheckCaptcha error", null,
					63, "core_4.1.4");
		}
	}

	/**
	 * Turns the state saved by the last successful registerUcid into a session. It copies ucid and
	 * game name to the globals, starts session refresh with the stored sid and timeout, and runs
	 * the state update and post-login hook. It then marks the user logged in before notifying and
	 * firing callback 4.
	 */
	public static boolean completeRegistration() {
		SdkGlobals.ucid = ucid;
		SdkGlobals.gameName = gameName;
		LoginManager.startSessionRefresh(sid, timeout);
		LoginStateStore.update();
		PostLoginHook.run();
		SdkGlobals.isLoggedIn = true;
		SdkGlobals.isLoggingIn = false;

		// The row uses the ucid as its account and the stored credential, with the password marked
		// unsaved.
		AccountRecord loginRecord = new AccountRecord();
		loginRecord.setAccount(String.valueOf(ucid));
		loginRecord.setPassword(credential);
		loginRecord.setPasswordSaved(false);
		loginRecord.setLoginTime(System.currentTimeMillis());

		LoginNotifier.notifyResult(0, "登录成功");

		Bundle bundle = new Bundle();
		bundle.putInt("ucid", SdkGlobals.ucid);
		CoreDispatcher.getInstance().getSdkCallbackListener().callback(4,
				bundle);

		return saveUcidRecord(loginRecord);
	}

	/**
	 * Sets login type 0, saves SdkGlobals.loginAccount as the current account, then inserts the
	 * row. It returns true once both calls complete.
	 */
	public static boolean saveUcidRecord(AccountRecord loginRecord) {
		boolean isSaved = false;
		SdkPrefs.setLoginType(0);
		SdkLogger.debug(TAG, "saveUcidRecord", "更新ucid登录历史");

		UcidHistoryTable tbl = ConfigManager.getUcidHistoryTable();
		ConfigManager.getUcidRecordTable().saveCurrentAccount(SdkGlobals.loginAccount);
		tbl.insert(loginRecord);
		isSaved = true;
		return isSaved;

	}

	/**
	 * On success this copies the reply fields into the static fields, writes sid, ucid and service
	 * ticket to the globals, fires callback 4 and saves a history row.
	 */
	private static HttpResponse registerUcid(RegisterInfo registerInfo, RegisterRequest request) {
		HttpResponse resp = ApiClient.request("ucid.user.register", request, "core_4.1.4");
		applyCaptchaFlag(resp.getData());

		if (resp.isSuccess()) {
			// Counts successful registrations that carried a captcha.
			if (StringUtil.isNotEmpty(request.getCaptcha())) {
				SdkLogger.stat("captcha_reg_success", "", "");
			}
			JSONObject json = resp.getData();
			try {
				// getString and getInt throw when a key is missing, so a partial reply skips every
				// state update below and is only reported. The response is still returned as a
				// success.
				String sid = json.getString("sid");
				int timeout = json.getInt("timeout");
				int ucid = json.getInt("ucid");
				String gameName = json.getString("gameName");
				int isAlpha = json.getInt("isAlpha");

				RegisterController.gameName = gameName;
				RegisterController.sid = sid;
				RegisterController.ucid = ucid;
				RegisterController.timeout = timeout;
				RegisterController.isAlpha = isAlpha;
				RegisterController.credential = request.getCredential();
				AccountRecord loginRecord = new AccountRecord();
				// The account is the user name that was typed, or the ucid as text when none was
				// given; for example, an empty name with ucid 12345 gives "12345".
				loginRecord.setAccount(StringUtil.isNotEmpty(registerInfo.getUserName()) ? registerInfo.getUserName() : String.valueOf(ucid));
				// With remember-password set, the plain password is stored in the row; otherwise
				// the request's credential is stored.
				if (registerInfo.isRememberPassword()) {
					loginRecord.setPassword(registerInfo.getPassword());
				} else {
					loginRecord.setPassword(request.getCredential());
				}
				loginRecord.setPasswordSaved(SdkGlobals.rememberPassword);
				loginRecord.setLoginTime(System.currentTimeMillis());
				SdkGlobals.sid = sid;
				SdkGlobals.ucid = ucid;
				SdkGlobals.serviceTicket = json.optString("serviceTicket");

				Bundle bundle = new Bundle();
				bundle.putInt("ucid", SdkGlobals.ucid);
				CoreDispatcher.getInstance().getSdkCallbackListener().callback(
						4, bundle);
				// Cleared before saveUcidRecord, which passes this value on as the current
				// account.
				SdkGlobals.loginAccount = "";

				saveUcidRecord(loginRecord);
			} catch (JSONException e) {
				SdkLogger.report(TAG, "register", "json", json.toString(), null,
						62, "core_4.1.4");
			}

		}

		return resp;
	}

	public static boolean isCaptchaRequired() {
		return isCheckCaptcha;
	}

	/**
	 * Sends the register-suggestion request with no parameters and returns the raw response.
	 */
	public static HttpResponse fetchSogouRegisterSuggest() {
		return ApiClient.request("account.sogouRegisterSuggest", null, "core_4.1.4");
	}

}
