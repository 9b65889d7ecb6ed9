/*
 * Runs the SDK's login paths and keeps the resulting session alive. The public entry points
 * (login, loginIfOnline, loginByAccount) check the network and hand an AliyunRequest to
 * dispatchLogin. dispatchLogin picks a per-type login method by account type number, and
 * reportLoginResult then records the outcome and runs the post-login steps. A successful login
 * writes ucid, sid and related values into SdkGlobals, records history in ConfigManager tables and
 * SdkPrefs, and calls startSessionRefresh. That starts a one-minute Timer whose task calls
 * refreshLogin, which can fall back to backgroundLogin to replay SdkGlobals.loginRequest with a
 * stored password or ticket. Static fields shared by these paths hold the in-flight ApiClient so
 * logout can cancel it, the refresh timer and its last-refresh time, the background-retry flag,
 * and the accounts the server wants a captcha for.
 */
package cn.uc.gamesdk.core.account;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.SdkLoginResult;
import cn.uc.gamesdk.core.config.LoginStateStore;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.notice.login.LoginNoticeController;
import cn.uc.gamesdk.core.session.SessionStorage;
import cn.uc.gamesdk.core.hook.PostLoginHook;
import cn.uc.gamesdk.core.tips.prompt.AutoPromptHelper;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginFacade;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.login.LoginTypeNames;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.db.table.AccountTable;
import cn.uc.gamesdk.lib.db.table.LoginHistoryTable;
import cn.uc.gamesdk.lib.db.table.QqHistoryTable;
import cn.uc.gamesdk.lib.db.table.ThirdPartyTable;
import cn.uc.gamesdk.lib.db.table.UcidHistoryTable;
import cn.uc.gamesdk.lib.db.table.UcidRecordTable;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.AccountRecordEntry;
import cn.uc.gamesdk.lib.data.model.ConfigItem;
import cn.uc.gamesdk.lib.entity.account.LoginHistoryEntry;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.params.ChangePasswordParams;
import cn.uc.gamesdk.lib.net.params.PasswordLoginParams;
import cn.uc.gamesdk.lib.net.params.RefreshLoginParams;
import cn.uc.gamesdk.lib.net.params.SendSmsParams;
import cn.uc.gamesdk.lib.net.params.SmsLoginParams;
import cn.uc.gamesdk.lib.net.params.ThirdPartyLoginParams;
import cn.uc.gamesdk.lib.net.params.TicketLoginParams;
import cn.uc.gamesdk.lib.net.params.UcidHistoryParams;
import cn.uc.gamesdk.lib.net.params.VerifyAlphaParams;
import cn.uc.gamesdk.lib.net.params.VerifyTicketParams;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.util.network.NetMappingConfig;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.util.text.JsonUtils;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager
{
  /**
   * Matches the "LoginCtrl" literal passed to every logging call in this class.
   */
  public static final String LOG_TAG = "LoginCtrl";
  /**
   * Set when a sid is installed and again after each successful timer refresh; needRefreshLogin
   * measures elapsed time from it. It is zero until the first startSessionRefresh.
   */
  private static long lastRefreshTime = 0L;
  /**
   * At most one refresh timer exists, because startSessionRefresh cancels the previous one before
   * creating a new Timer. It is null while no session is being kept alive.
   */
  private static Timer refreshTimer = null;
  /**
   * When true, the next refresh tick does not ask for sid renewal and replays the last login
   * through backgroundLogin instead. backgroundLogin sets it when a replay ends with a code other
   * than 1, 101, 139 or 140, and every successful login method clears it.
   */
  private static boolean backgroundLoginPending = false;
  public static boolean sdkReady = false;
  /**
   * Invoked by a non-local logout with code -2 and null data, but only while a non-forced login
   * notice has been shown.
   */
  public static Callback<Object> logoutCallback = null;
  public static Callback<Object> loginCallback = null;
  public static Callback<Object> onAutoPromptCancel = null;
  public static Callback<Object> switchCallback = null;
  /**
   * Holds the ApiClient of the login request in flight so logout can cancel it from another
   * thread. Each login method sets it just before execute and sets it back to null right after, so
   * it is null between requests.
   */
  private static ApiClient requestClient = null;
  // 90 days
  private static long sessionTimeoutMillis = 7776000000L;
  /**
   * Makes refreshLogin log a non-protocol refresh failure once per process; nothing in this class
   * sets it back to false.
   */
  private static boolean refreshErrorReported = false;
  /**
   * Accounts whose latest login reply carried isCheckCaptcha 1. updateCaptchaAccount creates the
   * set lazily and isNeedCaptcha reads it, so it stays null until the first login reply is parsed.
   */
  private static Set<String> captchaAccounts = null;

  /**
   * Linear search that returns the first record whose account equals accountName ignoring case, or
   * null if none does. accountName must not be null, since it is the receiver of equalsIgnoreCase.
   */
  private static AccountRecord findRecordByAccount(String accountName, ArrayList<AccountRecord> records)
  {
    for (int i = 0; i < records.size(); i++)
    {
      if (accountName.equalsIgnoreCase(records.get(i).getAccount()))
        return records.get(i);
    }
    return null;
  }

  /**
   * Password login for account type 0. retryNum bounds the retries after an RSA decrypt failure
   * (code 133); dispatchLogin and backgroundLogin pass 1, so at most one extra request is made. On
   * success it fills SdkGlobals, sends callback code 4, starts sid refresh and saves history. On
   * failure it maps server codes onto user-facing error responses.
   */
  private static synchronized HttpResponse ucLogin(int retryNum, AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    SdkLogger.stat("lw.uc.login", "", "");
    AccountRecord record = null;
    PasswordLoginParams loginParams;
    try
    {
      // packLoginData throws when encryption fails or the encrypt type is unknown. Its message
      // becomes the text of a code 101 error and no request is sent.
      loginParams = packLoginData(aliyunReq);
    }
    catch (Exception e)
    {
      return HttpResponse.error(101, e.getMessage());
    }
    // Kept in the static field so that logout can cancel this request while execute blocks on this
    // thread.
    requestClient = new ApiClient();
    HttpResponse loginResp = requestClient.execute("ucid.user.login", loginParams, "core_4.1.4");
    requestClient = null;
    SdkLogger.debug("LoginCtrl", "ucLogin", "执行ucid登录，用户名：" + aliyunReq.getAccount() + ",登录结果：" + loginResp.getCode() + ",登录响应码：" + loginResp.getCode());

    JSONObject loginRespObj = null;
    // The instanceof check keeps the captcha-flag parsing below away from replies whose data is
    // not a JSONObject.
    if ((loginResp.getData() instanceof JSONObject))
      loginRespObj = loginResp.getData();
    if (loginRespObj != null)
    {
      // Read on success and on failure alike: 0, or a missing key, removes the account from
      // captchaAccounts and 1 adds it. Any other value is only reported and leaves the set
      // unchanged.
      int isCheckCaptcha = loginRespObj.optInt("isCheckCaptcha", 0);
      if (isCheckCaptcha == 0)
        updateCaptchaAccount(aliyunReq.getAccount(), false);
      else if (isCheckCaptcha == 1)
        updateCaptchaAccount(aliyunReq.getAccount(), true);
      else
        SdkLogger.report("LoginCtrl", "ucLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.1.4");
    }
    if (loginResp.isSuccess())
    {
      SdkLogger.stat("lw.uc.login.succ", "", "");
      if (StringUtil.isNotEmpty(aliyunReq.getCaptcha()))
        SdkLogger.stat("captcha_login_success", "", "");

      // A successful login ends any pending background retry, so the refresh timer goes back to
      // plain sid renewal.
      backgroundLoginPending = false;

      SdkPrefs.setUcAccount(aliyunReq.getAccount());
      // Clears the forced-manual flag that logout and switchToManualLogin set.
      if (SdkPrefs.isManualLogin())
        SdkPrefs.setManualLoginForced(false);
      JSONObject resultJson = loginResp.getData();
      try
      {
        // getInt and getString throw JSONException when ucid, gameName, sid or timeout is missing.
        // The catch only reports it: fields set before the throw stay set, isLoggedIn is not set,
        // and the successful response is still returned.
        SdkGlobals.ucid = resultJson.getInt("ucid");
        SdkGlobals.gameName = resultJson.getString("gameName");
        SdkGlobals.nickName = resultJson.optString("nickName");
        SdkGlobals.serviceTicket = resultJson.optString("serviceTicket");
        countRandomPasswordLogin(resultJson);

        Bundle retData = new Bundle();
        retData.putInt("ucid", SdkGlobals.ucid);
        // Callback code 4 hands the logged-in ucid to the host listener; logout sends the same
        // code after zeroing the ucid.
        CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, retData);

        // timeout is in seconds, since needRefreshLogin multiplies it by 1000 before comparing it
        // with elapsed milliseconds.
        startSessionRefresh(resultJson.getString("sid"), resultJson.getInt("timeout"));

        // The same request object is later replayed by backgroundLogin, which overwrites its
        // password, login mode and encrypt type.
        SdkGlobals.loginRequest = aliyunReq;
        SdkGlobals.loginAccount = aliyunReq.getAccount();
        // The packed password (RSA text when encryptType is 0) is what may be stored.
        // backgroundLogin later resends the stored value with encryptType 1, so packLoginData
        // passes it through unchanged.
        saveUcidHistory(aliyunReq, loginParams.getPassword());
        SdkGlobals.isLoggedIn = true;
        SdkGlobals.isLoggingIn = false;
        handleLoginNotice(loginResp, aliyunReq.getAccount(), showLoginNotice);

        // isPasswordSaved was just decided by saveUcidHistory, so this sync has to stay after that
        // call.
        if (SdkGlobals.isPasswordSaved)
          SdkPrefs.syncSavedPassword();
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "ucLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else
    {
      // Code 101: a saved password for this account no longer matches, so its record is saved
      // again with passwordSaved false, and the stored login type is reset to 0 before the
      // wrong-password error is returned.
      if (loginResp.getCode() == 101)
      {
        AutoPromptHelper.dismiss();
        record = findUcidRecord(aliyunReq.getAccount());
        if ((record != null) && (record.isPasswordSaved()))
        {
          record.setPasswordSaved(false);
          saveUcidRecord(record);
          SdkPrefs.setLoginType(0);
        }
        ErrorReporter.report("LW_LOGIN_FAIL_ERRORPASSWORD");
        loginResp = HttpResponse.error(101, "账号或密码错误，请重新输入");
      }
      else if (loginResp.getCode() == 102)
      {
        AutoPromptHelper.dismiss();
        ErrorReporter.report("LW_LOGIN_FAIL_ERRORACCOUNT");
        loginResp = HttpResponse.error(102, "账号或密码错误，请重新输入");
      }
      else if (loginResp.getCode() == -3)
      {
        AutoPromptHelper.dismiss();
        ErrorReporter.report("LW_LOGIN_FAIL_ERRORNETWORK");
        loginResp = HttpResponse.error(-3, "网络错误，请稍后再试");
      }
      else if (loginResp.getCode() == 133)
      {
        // RSA decryption failed on the server: refresh the key and retry while attempts remain
        ErrorReporter.report("LW_LOGIN_FAIL_RSADECRYPTFAIL");
        // refreshKey failing turns the reply into -5. Only encryptType 0 passwords were
        // RSA-encrypted by packLoginData, so only they are retried with the fresh key; encryptType
        // 1 passwords went out as given, and the user is asked to re-enter the password instead.
        if (!RsaCipher.refreshKey())
          loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        else
          if (aliyunReq.getEncryptType() == 0)
          {
            // With retryNum 1 the first 133 recurses with 0. If that attempt also gets 133, the
            // key is refreshed again but the result is -5 with no further request.
            if (retryNum > 0)
              loginResp = ucLogin(retryNum - 1, aliyunReq, showLoginNotice);
            else
              loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
          }
          else
          {
            AutoPromptHelper.dismiss();
            loginResp = HttpResponse.error(101, "验证失败，请重新输入密码！");
          }
      }
      else if (loginResp.getCode() == 134)
      {
        // Code 134 is reported under its own name but reaches the caller as a 101 with the
        // re-enter-password message.
        AutoPromptHelper.dismiss();
        ErrorReporter.report("LW_LOGIN_FAIL_IMEICHECKFAIL");
        loginResp = HttpResponse.error(101, "验证失败，请重新输入密码！");
      }
      else if (loginResp.getCode() == 10)
      {
        AutoPromptHelper.dismiss();
        ErrorReporter.report("LW_LOGIN_FAIL_ERRORREQUESTPARAMETERS");
        loginResp = HttpResponse.error(10, "请求参数错误");
      }
      else if (loginResp.getCode() == -11)
      {
        // Codes -11, 12 and 13 keep the server's response unchanged; only the auto prompt is
        // dismissed (and -11 is reported).
        ErrorReporter.report("LW_LOGIN_FAIL_ERRCANCEL");
        AutoPromptHelper.dismiss();
      }
      else if (loginResp.getCode() == 12)
        AutoPromptHelper.dismiss();
      else if (loginResp.getCode() == 13)
        AutoPromptHelper.dismiss();
      else {
        AutoPromptHelper.dismiss();
        // Only 99 is rewritten to a -5 no-response error. Every other unlisted code returns the
        // server's own response after being reported.
        if (loginResp.getCode() == 99)
        {
          ErrorReporter.report("LW_LOGIN_FAIL_OTHERERROR");
          loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        }
        else
        {
          ErrorReporter.report("LW_LOGIN_FAIL_OTHERERROR");
        }
      }
    }

    return loginResp;
  }

  /**
   * Changes the password of the logged-in account using SdkGlobals.sid. On success it restarts sid
   * refresh from the reply, and when the stored account type is 0 it records the new encrypted
   * password with passwordSaved false and clears SdkGlobals' saved password. Code 133 refreshes
   * the RSA key and retries while retryNum is above zero, and 134 becomes a failure asking the
   * user to contact support.
   */
  public static HttpResponse changePassword(int retryNum, String currPasswd, String newPasswd)
  {
    ChangePasswordParams changeParams;
    try
    {
      // An encryption error becomes a failure carrying the builder's message, and no request is
      // sent.
      changeParams = buildChangePasswordRequest(currPasswd, newPasswd);
    }
    catch (Exception e)
    {
      return HttpResponse.failure(e.getMessage());
    }

    HttpResponse changeResp = ApiClient.request("ucid.user.changePassword", changeParams, "core_4.1.4");
    if (changeResp.isSuccess())
    {
      // restoreSession only restarts the refresh timer when the reply carries a non-empty sid and
      // a positive timeout.
      restoreSession(changeResp);

      SdkGlobals.isLoggedIn = true;
      SdkGlobals.isLoggingIn = false;
      // Only account type 0 has its history record rewritten; for other types the session is
      // restored and the flags set, and nothing else changes.
      switch (SdkPrefs.getAccountType())
      {
      case 0:
        AccountRecord record = new AccountRecord();
        // Falls back to the ucid's decimal string when no login account name is kept.
        if (StringUtil.isNotEmpty(SdkGlobals.loginAccount))
          record.setAccount(SdkGlobals.loginAccount);
        else {
          record.setAccount(String.valueOf(SdkGlobals.ucid));
        }
        // The stored value is the RSA form built by buildChangePasswordRequest, not the plain text
        // the user typed.
        record.setPassword(changeParams.getNewPassword());
        record.setPasswordSaved(false);

        record.setLoginTime(System.currentTimeMillis());
        saveUcidRecord(record);
        SdkPrefs.setLoginType(0);
        SdkGlobals.isPasswordSaved = false;
        SdkGlobals.savedPassword = "";
        break;
      default:
        break;
      }
    }
    else if (changeResp.getCode() == 133)
    {
      // Unlike ucLogin, the key is only refreshed while retries remain. With retryNum 0, a 133
      // becomes -5 at once.
      if (retryNum > 0)
      {
        if (!RsaCipher.refreshKey())
          changeResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        else
          changeResp = changePassword(retryNum - 1, currPasswd, newPasswd);
      }
      else
        changeResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
    }
    else if (changeResp.getCode() == 134) {
      changeResp = HttpResponse.failure("安全验证失败，请联系客服。");
    }

    return changeResp;
  }

  /**
   * Entry point that allows the login notice to be shown; loginIfOnline returns early when there
   * is no network.
   */
  public static HttpResponse login(AliyunRequest req)
  {
    return loginIfOnline(req, true);
  }

  public static HttpResponse loginIfOnline(AliyunRequest req, boolean showNotice)
  {
    // With no network, no request is made and no login event is logged; the caller gets a plain
    // failure.
    if (!NetMappingConfig.isNetworkAvailable(SdkGlobals.context)) {
      return HttpResponse.failure("网络错误，请稍后再试");
    }
    return dispatchLogin(req, showNotice);
  }

  /**
   * Types above 700 go to the token methods (701 uc4399Login, 702 aliyunLogin, any other an
   * account-type error). Types 501 to 700 follow ucLogin's password flow against the method name
   * ThirdPartyLoginFacade gives for SdkGlobals.channel, with the same captcha and RSA-retry
   * handling, and save history through saveThirdPartyRecord. retryNum bounds the 133 retries as in
   * ucLogin.
   */
  private static synchronized HttpResponse thirdPartyLogin(AliyunRequest aliyunReq, boolean showLoginNotice, int retryNum)
  {
    SdkLogger.stat("lw.tp.login", "", "");
    HttpResponse loginResp = null;
    if (aliyunReq.getAccountType() > 700)
      switch (aliyunReq.getAccountType())
      {
      case 701:
        loginResp = uc4399Login(aliyunReq, showLoginNotice);
        break;
      case 702:
        loginResp = aliyunLogin(aliyunReq, showLoginNotice);
        break;
      default:
        loginResp = HttpResponse.error(102, "账号类型错误");
      }
    else
    {
      PasswordLoginParams loginParams;
      try {
        loginParams = packLoginData(aliyunReq);
      }
      catch (Exception e)
      {
        return HttpResponse.error(101, e.getMessage());
      }
      requestClient = new ApiClient();
      // The remote method name depends on the channel, not on the account type.
      loginResp = requestClient.execute(ThirdPartyLoginFacade.getLoginMethodName(SdkGlobals.channel), loginParams, "core_4.1.4");
      requestClient = null;
      SdkLogger.debug("LoginCtrl", "thirdpartyLogin", "执行第三方账号登录，账号：" + aliyunReq.getAccount() + ",登录结果：" + loginResp.getCode() + ",登录响应码：" + loginResp.getCode());

      JSONObject loginRespObj = null;
      if ((loginResp.getData() instanceof JSONObject))
        loginRespObj = loginResp.getData();
      if (loginRespObj != null)
      {
        int isCheckCaptcha = loginRespObj.optInt("isCheckCaptcha", 0);
        if (isCheckCaptcha == 0)
          updateCaptchaAccount(aliyunReq.getAccount(), false);
        else if (isCheckCaptcha == 1)
          updateCaptchaAccount(aliyunReq.getAccount(), true);
        else
          SdkLogger.report("LoginCtrl", "thirdpartyLogin", "json", "server return isCheckCaptcha error", null, 63, "core_4.1.4");
      }

      if (loginResp.isSuccess())
      {
        SdkLogger.stat("lw.tp.login.succ", "", "");
        if (StringUtil.isNotEmpty(aliyunReq.getCaptcha()))
        {
          SdkLogger.stat("captcha_login_success", "", "");
        }
        backgroundLoginPending = false;
        // The stored login type is the request's own type (501 to 700), which backgroundLogin
        // later reads back to choose this path again.
        SdkPrefs.setLoginType(aliyunReq.getAccountType());
        SdkPrefs.setThirdPartyAccount(aliyunReq.getAccount());
        if (SdkPrefs.isManualLogin())
          SdkPrefs.setManualLoginForced(false);
        JSONObject resultJson = loginResp.getData();
        try
        {
          SdkGlobals.ucid = resultJson.getInt("ucid");
          SdkGlobals.gameName = resultJson.getString("gameName");
          SdkGlobals.nickName = resultJson.optString("nickName");
          SdkGlobals.serviceTicket = resultJson.optString("serviceTicket");
          countRandomPasswordLogin(resultJson);

          Bundle retData = new Bundle();
          retData.putInt("ucid", SdkGlobals.ucid);
          CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, retData);

          startSessionRefresh(resultJson.getString("sid"), resultJson.getInt("timeout"));

          SdkGlobals.loginRequest = aliyunReq;
          SdkGlobals.loginAccount = aliyunReq.getAccount();
          // The packed password is stored in the record's password column; backgroundLogin resends
          // it through this method with encryptType 1, so it goes out unchanged.
          saveThirdPartyRecord(aliyunReq, loginParams.getPassword());

          SdkGlobals.isLoggedIn = true;
          SdkGlobals.isLoggingIn = false;
          handleLoginNotice(loginResp, aliyunReq.getAccount(), showLoginNotice);
        }
        catch (JSONException je)
        {
          SdkLogger.report("LoginCtrl", "thirdpartyLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
        }
      }
      else
      {
        // Same RSA retry rule as ucLogin. This path has no per-code messages: other failures
        // dismiss the prompt and keep the server response, except 99, which becomes -5.
        if (loginResp.getCode() == 133)
        {
          ErrorReporter.report("LW_LOGIN_FAIL_RSADECRYPTFAIL");
          if (!RsaCipher.refreshKey())
            loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
          else
            if (aliyunReq.getEncryptType() == 0)
            {
              if (retryNum > 0)
                loginResp = thirdPartyLogin(aliyunReq, showLoginNotice, retryNum - 1);
              else
                loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
            }
            else
            {
              AutoPromptHelper.dismiss();
              loginResp = HttpResponse.error(101, "验证失败，请重新输入密码！");
            }
        }
        else
        {
          AutoPromptHelper.dismiss();
          if (loginResp.getCode() == 99) {
            loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
          }
        }
      }
    }
    return loginResp;
  }

  /**
   * Builds a type 0 request whose password is sent as given (encryptType 1) and is marked to be
   * saved. No login notice is shown on success.
   */
  public static HttpResponse loginByAccount(String account, String password)
  {
    AliyunRequest loginReq = new AliyunRequest();
    loginReq.setAccountType(0);
    loginReq.setAccount(account);
    loginReq.setPassword(password);
    loginReq.setSavePassword(true);
    loginReq.setEncryptType(1);
    return loginIfOnline(loginReq, false);
  }

  /**
   * Does nothing when no timer exists. Setting the field to null afterwards lets
   * startSessionRefresh create a fresh Timer, since a cancelled Timer cannot schedule again.
   */
  public static void cancelRefreshTimer()
  {
    if (refreshTimer != null)
    {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  /**
   * Records a game-account login (type 1) in three places: the ucid history keyed by the ucid
   * string, the current account in UcidRecordTable, and the login history keyed by the game
   * account name. password and passwordSaved come from the password field of the verify reply, as
   * gameLogin passes them.
   */
  private static void saveGameUserRecord(AliyunRequest aliyunReq, int ucid, String password, boolean passwordSaved)
  {
    SdkLogger.debug("LoginCtrl", "saveGameUserRecord", "保存绑定游戏账号的ucid登录历史记录");
    UcidHistoryTable historyTable = ConfigManager.getUcidHistoryTable();

    // The match is by the ucid's decimal string, ignoring case.
    AccountRecord historyRecord = findRecordByAccount(String.valueOf(ucid), historyTable.getAll());

    if (historyRecord != null)
    {
      historyRecord.setAccount(String.valueOf(ucid));
      historyRecord.setLoginTime(System.currentTimeMillis());

      // When no password is to be saved, an existing record only has its saved flag cleared; its
      // stored password field is left as it was.
      if (passwordSaved)
      {
        historyRecord.setPassword(password);
        historyRecord.setPasswordSaved(passwordSaved);
      }
      else
      {
        if (historyRecord.isPasswordSaved())
          historyRecord.setPasswordSaved(false);
      }

      historyRecord.setOperation("U");
      historyTable.update(historyRecord);
    }
    else
    {
      historyRecord = new AccountRecord();
      historyRecord.setAccount(String.valueOf(ucid));
      historyRecord.setLoginTime(System.currentTimeMillis());

      if (passwordSaved)
      {
        historyRecord.setPassword(password);
        historyRecord.setPasswordSaved(true);
      }
      else {
        historyRecord.setPasswordSaved(false);
      }
      historyRecord.setOperation("A");
      historyTable.insert(historyRecord);
    }
    UcidRecordTable gameuserTable = ConfigManager.getUcidRecordTable();
    gameuserTable.saveCurrentAccount(SdkGlobals.loginAccount);

    SdkLogger.debug("LoginCtrl", "saveGameUserRecord", "保存游戏老账号登录历史记录");
    LoginHistoryTable loginHistoryTable = ConfigManager.getLoginHistoryTable();
    LoginHistoryEntry historyEntry = new LoginHistoryEntry();
    historyEntry.setAccount(aliyunReq.getAccount());
    // The plain request password goes into the login history only when the user asked to save it;
    // otherwise an empty string is written.
    if (aliyunReq.isSavePassword()) {
      historyEntry.setPassword(aliyunReq.getPassword());
    }
    else {
      historyEntry.setPassword("");
    }
    historyEntry.setUcid(String.valueOf(ucid));
    historyEntry.setLoginTime(System.currentTimeMillis());

    // containsAccount compares case-sensitively, unlike findRecordByAccount, so an account
    // differing only in case takes the insert branch.
    if (containsAccount(aliyunReq.getAccount(), loginHistoryTable.getAll()))
      loginHistoryTable.update(historyEntry);
    else {
      loginHistoryTable.insert(historyEntry);
    }
    SdkPrefs.setLoginType(1);
  }

  /**
   * Completes a login whose response was obtained elsewhere. loginFinished is set before
   * handleLoginNotice, which does nothing while that flag is false. Then reportLoginResult runs
   * the success or failure reporting.
   */
  public static void finishLogin(AliyunRequest aliyunReq, HttpResponse loginResp) throws JSONException
  {
    if (SdkPrefs.isManualLogin()) {
      SdkPrefs.setManualLoginForced(false);
    }

    // Must precede handleLoginNotice, which ignores the notice while loginFinished is false.
    SdkGlobals.loginFinished = true;
    countRandomPasswordLogin(loginResp.getData());

    handleLoginNotice(loginResp, aliyunReq.getAccount(), true);
    reportLoginResult(aliyunReq, loginResp);
  }

  /**
   * Inserts one UcidRecordTable row per third-party password login, with the channel as platform
   * id and the packed password in the password column. getSavedPassword looks it up by type and
   * account when backgroundLogin replays the login.
   */
  private static void saveThirdPartyRecord(AliyunRequest aliyunReq, String ticket)
  {
    SdkLogger.debug("LoginCtrl", "saveUcidRecord", "更新第三方账号登录历史");
    UcidRecord ucidRecord = new UcidRecord();
    ucidRecord.setAccount(aliyunReq.getAccount());
    ucidRecord.setAccountType(aliyunReq.getAccountType());
    ucidRecord.setPlatformId(SdkGlobals.channel);
    ucidRecord.setGameId(SdkGlobals.gameParams.getGameId());
    ucidRecord.setGameName(SdkGlobals.gameName);
    ucidRecord.setLoginTime(System.currentTimeMillis());
    ucidRecord.setPassword(ticket);

    ConfigManager.getUcidRecordTable().insert(ucidRecord);
  }

  /**
   * Shared success step for the SMS, ticket and token logins. Unlike ucLogin, ucid is read with
   * optInt, giving 0 when missing, and no code 4 callback is sent. gameName, sid and timeout are
   * required: a missing one throws before loginRequest, loginAccount and isLoggedIn are set.
   */
  private static void applyLoginResult(AliyunRequest aliyunReq, JSONObject resultJson)
    throws JSONException
  {
    SdkGlobals.ucid = resultJson.optInt("ucid");
    SdkGlobals.gameName = resultJson.getString("gameName");
    SdkGlobals.nickName = resultJson.optString("nickName");
    SdkGlobals.serviceTicket = resultJson.optString("serviceTicket");
    countRandomPasswordLogin(resultJson);

    // Runs before the login flags below, so a missing sid or timeout leaves isLoggedIn unchanged
    // and no refresh timer started.
    startSessionRefresh(resultJson.getString("sid"), resultJson.getInt("timeout"));

    SdkGlobals.loginRequest = aliyunReq;
    SdkGlobals.loginAccount = aliyunReq.getAccount();

    SdkGlobals.isLoggedIn = true;
    SdkGlobals.isLoggingIn = false;
  }

  /**
   * The reply flags an account that still has the password the server made up (isRandomPasswd 1).
   * Such logins are counted for PasswordUpdateConfig's remind and force counts; any other login
   * starts the count again.
   */
  private static void countRandomPasswordLogin(JSONObject resultJson)
  {
    SdkGlobals.hasRandomPassword = resultJson.optInt("isRandomPasswd", 0) == 1;
    // Example: a stored count of 2 with isRandomPasswd 1 becomes 3, while isRandomPasswd 0 or a
    // missing key resets it to 0.
    SdkPrefs.setLoginCount(SdkGlobals.hasRandomPassword ? SdkPrefs.getLoginCount() + 1 : 0);
  }

  /**
   * Null, failed or incomplete replies change nothing. Only a non-empty sid with a timeout above
   * zero restarts sid refresh.
   */
  public static void restoreSession(HttpResponse originalResp)
  {
    if ((originalResp != null) && (originalResp.isSuccess()))
    {
      JSONObject sessionJson = originalResp.getData();
      String sid = JsonUtils.optString(sessionJson, "sid", "");
      int timeout = JsonUtils.optInt(sessionJson, "timeout", 0);
      if ((sid != null) && (sid.length() > 0) && (timeout > 0))
        startSessionRefresh(sid, timeout);
    }
  }

  /**
   * Copies a qqLogin result into the ucid history and current-account tables, using the ucid
   * string when the reply has no login name. Each table is written twice, with target 1 and then
   * target 0, logged as sd and data. Within each pair, the current-account write only happens when
   * the history write of that pair succeeded. Any exception is logged and swallowed.
   */
  public static void saveQqLoginToUcidHistory(HttpResponse qqLoginRespData, AliyunRequest req)
  {
    try {
      if ((qqLoginRespData != null) && (req != null))
      {
        QqLoginRecord qqRecord = QqLoginRecord.fromResponse(qqLoginRespData);

        // Concatenating an int gives at least one digit, so the fallback below always yields a
        // non-empty account.
        String sucid = "" + qqRecord.getUcid();
        String account = qqRecord.getLoginName();
        AccountRecord accountRecord = new AccountRecord();
        accountRecord.setGameId(SdkGlobals.gameParams.getGameId());
        accountRecord.setLoginTime(System.currentTimeMillis());
        accountRecord.setOperation("A");
        accountRecord.setGameName(SdkGlobals.gameName);
        accountRecord.setPasswordSaved(false);
        // Written with the placeholder "noPwd" and passwordSaved false, the same placeholder
        // saveUcidHistory writes.
        accountRecord.setPassword("noPwd");
        if (StringUtil.isEmpty(account))
          account = sucid;

        boolean isOk = false;
        if (StringUtil.isNotEmpty(account))
        {
          accountRecord.setAccount(account);
          isOk = ConfigManager.getUcidHistoryTable().saveTo(accountRecord, 1);
          SdkLogger.debug("LoginCtrl", "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_history时" + (isOk ? "成功" : "失败"));

          // A failed target-1 write does not stop the target-0 pair below, which is tried
          // regardless.
          if (isOk)
          {
            isOk = ConfigManager.getUcidRecordTable().saveAccountTo(account, 1);
            SdkLogger.debug("LoginCtrl", "updateQqLoginToUcidHistory", "sd->db,更新记录到ucid_game时" + (isOk ? "成功" : "失败"));
          }

          isOk = ConfigManager.getUcidHistoryTable().saveTo(accountRecord, 0);
          SdkLogger.debug("LoginCtrl", "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_history时" + (isOk ? "成功" : "失败"));

          if (isOk)
          {
            isOk = ConfigManager.getUcidRecordTable().saveAccountTo(account, 0);
            SdkLogger.debug("LoginCtrl", "updateQqLoginToUcidHistory", "data->db,更新记录到ucid_game时" + (isOk ? "成功" : "失败"));
          }
        }
      }
    }
    catch (Exception e)
    {
      SdkLogger.logError("LoginCtrl", "updateQqLoginToUcidHistory", "更新ucid_history时出错:" + e.getMessage(), e);
    }
  }

  /**
   * Copies the reply's notice flags into SdkGlobals, but only once loginFinished is set. The
   * notice is shown only when the caller allows it, the reply asks for one and it is not forced.
   * Example: show true with force false displays it; force true stores the flags and shows nothing
   * here. logout later reads the same two flags to decide whether to tear down the session.
   */
  private static void handleLoginNotice(HttpResponse respData, String loginUser, boolean showLoginNotice)
    throws JSONException
  {
    boolean isNotifyShowed = respData.getNotifyInfo().show;
    boolean isNotifyForceShowed = respData.isForceNotify();

    if (SdkGlobals.loginFinished)
    {
      SdkGlobals.loginNoticeForced = isNotifyForceShowed;
      SdkGlobals.loginNoticeShown = isNotifyShowed;
      if ((showLoginNotice) && (isNotifyShowed) && (!isNotifyForceShowed))
      {
        LoginNotifier.setNotice(0, respData.getNotifyContent());
        LoginNotifier.showNotice();
      }
    }
  }

  /**
   * Installs sid as the current session and restarts the refresh timer. A null or empty sid is
   * ignored and leaves any running timer in place. The timeout is captured by the task, so a later
   * refresh that returns a new timeout replaces the timer through refreshLogin's own call back
   * into this method.
   */
  public static synchronized void startSessionRefresh(final String sid, final int timeout)
  {
    if ((sid != null) && (sid.length() > 0))
    {
      SdkGlobals.sid = sid;

      lastRefreshTime = System.currentTimeMillis();

      // When called from inside the timer task via refreshLogin, Timer.cancel lets the running
      // task finish and the new Timer takes over from the next minute.
      cancelRefreshTimer();
      refreshTimer = new Timer();
      // checks once a minute whether the sid has to be refreshed
      refreshTimer.schedule(new TimerTask()
      {
        public void run()
        {
          // A failed refresh leaves lastRefreshTime as it was, so each following tick tries again.
          if (LoginManager.needRefreshLogin(timeout)) {
            boolean succ = LoginManager.refreshLogin();
            if (succ)
              LoginManager.lastRefreshTime = System.currentTimeMillis();
          }
        }
      }
      , new Date(System.currentTimeMillis() + 60000L), 60000L);
    }
  }

  /**
   * Adds or removes account in captchaAccounts. The contains checks make repeated calls no-ops,
   * and accounts are matched exactly, including case.
   */
  private static void updateCaptchaAccount(String account, boolean isCheckCaptcha)
  {
    if (captchaAccounts == null)
      captchaAccounts = new HashSet<String>();
    if (isCheckCaptcha)
    {
      if (!captchaAccounts.contains(account))
        captchaAccounts.add(account);
    }
    else if (captchaAccounts.contains(account))
      captchaAccounts.remove(account);
  }

  /**
   * localOnly only dismisses the login notice and sends an exit notification. Otherwise it closes
   * the loading dialog, cancels any in-flight login request and the auto-login timer, and reports
   * -2 to logoutCallback. In both cases the session itself is torn down only when a non-forced
   * login notice was shown.
   */
  public static void logout(boolean localOnly)
  {
    if (localOnly)
    {
      LoginNoticeController.dismissNotice(false);
      LoginNotifier.notifyExit(0, "退出登录");
    }
    else {
      // dismiss runs now, while release is posted to SdkGlobals.handler and runs later on that
      // handler's thread.
      LoadingDialog.dismiss();

      SdkGlobals.handler.post(new Runnable()
      {
        public void run() {
          LoadingDialog.release();
        }
      });
      // Cancels the login request a login method is currently blocked on, if there is one.
      if (requestClient != null)
        requestClient.cancel();
      LoginFacade.setLoginCancelled(true);

      LoginFacade.cancelAutoLoginTimer();

      if ((!SdkGlobals.loginNoticeForced) && (SdkGlobals.loginNoticeShown) && (logoutCallback != null))
        logoutCallback.callback(-2, null);
    }
    // Teardown depends on the notice flags handleLoginNotice took from the last login reply. With
    // a forced notice, or none shown, sid, ucid and the refresh timer are kept; onAlphaTest and
    // onServerClosed set these flags so that teardown is skipped.
    if ((!SdkGlobals.loginNoticeForced) && (SdkGlobals.loginNoticeShown))
    {
      SdkGlobals.sid = "";
      SdkGlobals.ucid = 0;

      SdkGlobals.isLoggedIn = false;

      SdkLogger.event("login", "C", "");

      cancelRefreshTimer();

      LoginStateStore.clear();

      SessionStorage.save("");

      // Forces the next login to be manual; each successful login method clears this again.
      SdkPrefs.setManualLoginForced(true);

      Bundle retData = new Bundle();
      // ucid was zeroed above, so the listener receives code 4 with ucid 0.
      retData.putInt("ucid", SdkGlobals.ucid);
      CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, retData);
    }
  }

  /**
   * Applies only in alpha test mode and only to the alpha account. The state is invalid when
   * serverCurrTime is non-zero and more than sessionTimeoutMillis behind the device clock.
   * Example: 100 days gives 8,640,000,000 ms, above 7,776,000,000, so true; a zero serverCurrTime
   * or any other account gives false.
   */
  public static boolean isLoginStateInvalid(long serverCurrTime, String loginAccount)
  {
    boolean isInvalid = false;

    if ((SdkGlobals.isAlphaTest) && 
      (StringUtil.isNotEmpty(loginAccount)) && (loginAccount.equals(SdkGlobals.alphaAccount)))
    {
      long currTime = System.currentTimeMillis();

      if ((serverCurrTime != 0L) && (currTime - serverCurrTime > sessionTimeoutMillis))
      {
        // sessionTimeoutMillis / 86,400,000 prints the limit in whole days, 90 for the default.
        SdkLogger.debug("LoginCtrl", "isLoginStateInvalid", "距离上次登录时间超过 " + (currTime - serverCurrTime) + " ms，" + "合计：" + sessionTimeoutMillis / 86400000L + " 天");
        isInvalid = true;
      }
    }

    return isInvalid;
  }

  /**
   * Pulls the ucid login history from the server and writes each entry with a non-empty ucid
   * through saveUcidRecord. An entry is marked passwordSaved when it carries a password. Returns
   * true whenever the request succeeds, even when uids is absent or entries are skipped.
   */
  public static boolean syncUcidHistoryRemote(Context app)
  {
    boolean isSyncSuccess = false;

    HttpResponse getUcidHistoryResp = ApiClient.request("ucid.user.ucidHistory", new UcidHistoryParams(), "core_4.1.4");

    SdkLogger.debug("LoginCtrl", "syncUcidHistoryRemote", "从sdk服务器获取手机登录历史记录,结果：" + getUcidHistoryResp.isSuccess() + ", 响应码：" + getUcidHistoryResp.getCode());

    if (getUcidHistoryResp.isSuccess())
    {
      JSONObject getUcidHistoryRespJsonObj = getUcidHistoryResp.getData();

      JSONArray uids = JsonUtils.optJSONArray(getUcidHistoryRespJsonObj, "uids", null);
      if (uids != null)
      {
        // oldest entries first
        for (int i = 0; i < uids.length(); i++)
        {
          JSONObject itemObj = null;
          try
          {
            // Index length - i - 1 walks the array from its last element to its first; with 3
            // entries it reads 2, 1, 0. A JSONException is printed and itemObj stays null for that
            // element.
            itemObj = uids.getJSONObject(uids.length() - i - 1);
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
          String ucid = JsonUtils.optString(itemObj, "ucid", "");
          String password = JsonUtils.optString(itemObj, "password", "");
          // Entries without loginTime are stamped with the current device time.
          long loginTime = JsonUtils.optLong(itemObj, "loginTime", System.currentTimeMillis());
          if ((ucid != null) && (ucid.length() > 0))
          {
            AccountRecord applyedRecord = new AccountRecord();
            applyedRecord.setAccount(ucid);
            applyedRecord.setPassword(password);
            applyedRecord.setLoginTime(loginTime);

            // An empty or missing password marks the record as not saved; any non-empty value
            // marks it saved.
            if ((password != null) && (password.length() > 0))
            {
              applyedRecord.setPasswordSaved(true);
            }
            else
            {
              applyedRecord.setPasswordSaved(false);
            }

            saveUcidRecord(applyedRecord);
          }
        }
      }

      isSyncSuccess = true;
    }

    return isSyncSuccess;
  }

  /**
   * Records the current login account in UcidRecordTable and then inserts the record into the ucid
   * history. The return value is true once both calls have returned.
   */
  private static boolean saveUcidRecord(AccountRecord account)
  {
    SdkLogger.debug("LoginCtrl", "saveUcidRecord", "更新ucid登录历史");

    boolean isSuccess = false;

    UcidHistoryTable historyTable = ConfigManager.getUcidHistoryTable();
    UcidRecordTable table = ConfigManager.getUcidRecordTable();
    table.saveCurrentAccount(SdkGlobals.loginAccount);

    historyTable.insert(account);
    isSuccess = true;

    return isSuccess;
  }

  /**
   * Sends the alpha code with the current sid and returns the reply as it is; no state changes
   * here.
   */
  public static HttpResponse verifyAlphaCode(String alphaCode)
  {
    VerifyAlphaParams reqParam = new VerifyAlphaParams();
    reqParam.setSid(SdkGlobals.sid);
    reqParam.setAlphaCode(alphaCode);

    HttpResponse resp = ApiClient.request("ucid.user.verifyAlpha", reqParam, "core_4.1.4");
    return resp;
  }

  /**
   * Used by mobileLogin (type 3) and ticketLogin: stores the login type and last account in prefs,
   * inserts the account with its ticket into AccountTable, and records the current account.
   * getSavedPassword with type 3 reads the ticket back for backgroundLogin.
   */
  private static boolean saveAccountHistory(String loginAccount, String ticket, int accountType)
  {
    SdkLogger.debug("LoginCtrl", "saveAccountHistory", "更新登录历史");
    SdkPrefs.setLoginType(accountType);
    SdkPrefs.setLastAccount(loginAccount);

    boolean isSuccess = false;
    AccountRecordEntry account = new AccountRecordEntry();
    account.setAccount(loginAccount);
    account.setTicket(ticket);
    account.setStatus(0);
    account.setLoginTime(System.currentTimeMillis());

    AccountTable accountTable = ConfigManager.getAccountTable();
    UcidRecordTable table = ConfigManager.getUcidRecordTable();
    boolean accountSaved = accountTable.insert(account);
    boolean currentSaved = table.saveCurrentAccount(SdkGlobals.loginAccount);
    // True only when both the AccountTable insert and the current-account write report success.
    isSuccess = accountSaved && currentSaved;

    return isSuccess;
  }

  /**
   * encryptType 0 means the request holds a plain password that is RSA-encrypted here. encryptType
   * 1 means it is already in its sent form and goes out unchanged. Any other value is reported and
   * throws. Both accepted paths mark the outgoing params with encryptType 1.
   */
  private static PasswordLoginParams packLoginData(AliyunRequest aliyunReq)
    throws Exception
  {
    PasswordLoginParams loginParams = new PasswordLoginParams();
    loginParams.setAccount(aliyunReq.getAccount());

    // An empty cipher text and any exception from encryption both end in the same wrong-password
    // message, so the caller cannot tell them apart.
    if (aliyunReq.getEncryptType() == 0)
      try {
        String encryptedPassword = RsaCipher.encrypt(1, aliyunReq.getPassword());
        if (StringUtil.isNotEmpty(encryptedPassword))
          loginParams.setPassword(encryptedPassword);
        else
          throw new Exception("账号或密码错误，请重新输入");
      }
      catch (Exception e)
      {
        SdkLogger.report("LoginCtrl", "packLoginData", "json", "密码采用RSA加密失败", null, 2, "core_4.1.4");
        throw new Exception("账号或密码错误，请重新输入");
      }
    else if (aliyunReq.getEncryptType() == 1)
      loginParams.setPassword(aliyunReq.getPassword());
    else {
      SdkLogger.report("LoginCtrl", "packLoginData", "INNER", "H5传递过来的密码加密类型有误", null, 2, "core_4.1.4");

      throw new Exception("密码加密类型有误");
    }
    loginParams.setLoginMode(aliyunReq.getLoginMode());
    loginParams.setEncryptType(1);
    String code = aliyunReq.getCaptcha();
    // The captcha is only sent when the user entered one.
    if (StringUtil.isNotEmpty(code))
    {
      loginParams.setCaptcha(code);
    }
    return loginParams;
  }

  /**
   * Routes by account type: 0 ucLogin, 1 gameLogin, 3 mobileLogin without a ticket or ticketLogin
   * with one, 301 qqLogin, 302 alipayLogin, 303 taobaoLogin, above 500 thirdPartyLogin. Any other
   * type leaves the response null; reportLoginResult logs that as a failure event and the caller
   * gets null.
   */
  private static HttpResponse dispatchLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    SdkLogger.debug("LoginCtrl", "login", "开始登录");
    SdkLogger.event("login_" + getLoginTypeTag(aliyunReq.getAccountType()), "enter", "");

    HttpResponse loginResp = null;
    if (aliyunReq.getAccountType() == 0)
    {
      // Retry budget 1: one extra attempt after an RSA decrypt failure.
      loginResp = ucLogin(1, aliyunReq, showLoginNotice);
    }
    else if (aliyunReq.getAccountType() == 1)
    {
      loginResp = gameLogin(aliyunReq);
    }
    else if (aliyunReq.getAccountType() == 3)
    {
      // For type 3 the presence of a ticket decides between the SMS-code request and the ticket
      // request.
      if (StringUtil.isEmpty(aliyunReq.getTicket()))
        loginResp = mobileLogin(aliyunReq, showLoginNotice);
      else
        loginResp = ticketLogin(aliyunReq, showLoginNotice);
    }
    else if (aliyunReq.getAccountType() == 301)
    {
      loginResp = qqLogin(aliyunReq, showLoginNotice);
    }
    else if (aliyunReq.getAccountType() == 302)
    {
      loginResp = alipayLogin(aliyunReq, showLoginNotice);
    }
    else if (aliyunReq.getAccountType() == 303)
    {
      loginResp = taobaoLogin(aliyunReq, showLoginNotice);
    }
    else if (aliyunReq.getAccountType() > 500)
    {
      loginResp = thirdPartyLogin(aliyunReq, showLoginNotice, 1);
    }

    // Runs for every path, so extra hosts, LoginStateStore.update and PostLoginHook are applied
    // here and not in each login method. For qqLogin, PostLoginHook has already run once inside
    // the method.
    reportLoginResult(aliyunReq, loginResp);

    SdkLogger.debug("LoginCtrl", "login", "结束登录");
    return loginResp;
  }

  /**
   * Requests an SMS code for mobileNo, attaching the captcha when one is given. The captcha
   * success stat is logged only when a captcha was sent and the request succeeded.
   */
  public static HttpResponse sendSmsCode(String mobileNo, String code)
  {
    SendSmsParams sendSmsParams = new SendSmsParams();
    sendSmsParams.setMobile(mobileNo);
    if (StringUtil.isNotEmpty(code)) {
      sendSmsParams.setCaptcha(code);
    }
    HttpResponse sendSmsResp = ApiClient.request("auth.captcha.sendSmsCode", sendSmsParams, "core_4.1.4");
    SdkLogger.debug("LoginCtrl", "sendSmsCode", "请求发送短信验证码，手机号：" + mobileNo + ",响应码：" + sendSmsResp.getCode());
    if ((sendSmsResp.isSuccess()) && (StringUtil.isNotEmpty(sendSmsParams.getCaptcha())))
      SdkLogger.stat("captcha_send_smscode_success", "", "");
    // Code 99 is rewritten to -5 with the no-response message; all other replies are returned as
    // received.
    if (sendSmsResp.getCode() == 99)
    {
      sendSmsResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
    }

    return sendSmsResp;
  }
  /**
   * The name LoginTypeNames returns for a type forms the "login_" event keys in dispatchLogin and
   * reportLoginResult.
   */
  private static String getLoginTypeTag(int loginType) {
    return LoginTypeNames.getName(loginType);
  }

  /**
   * Returns the stored secret backgroundLogin replays, by account type. Type 0 gives the ucid
   * history password, 3 the AccountTable ticket, 1 the login history password, and 301 the QQ
   * record ticket for the current game id. 302 and 303 both give the open sid from prefs, and
   * types above 500 the UcidRecordTable password for that type and account. A missing record or an
   * unlisted type gives an empty string.
   */
  public static String getSavedPassword(String account, int accountType)
  {
    String sticket;
    switch (accountType)
    {
    case 0:
    {
      AccountRecord loginHis = ConfigManager.getUcidHistoryTable().find(account);
      if (loginHis != null)
        sticket = loginHis.getPassword();
      else {
        sticket = "";
      }
      break;
    }
    case 3:
    {
      AccountRecordEntry loginHis = ConfigManager.getAccountTable().find(account);
      if (loginHis != null)
        sticket = loginHis.getTicket();
      else {
        sticket = "";
      }
      break;
    }
    case 1:
    {
      LoginHistoryEntry loginHis = ConfigManager.getLoginHistoryTable().find(account);
      if (loginHis != null)
        sticket = loginHis.getPassword();
      else {
        sticket = "";
      }
      break;
    }
    case 301:
    {
      // Only the record stored for the current game id is consulted, and its login name must equal
      // account by StringUtil.isEqual.
      QqLoginRecord loginHis = ConfigManager.getQqRecordStore().findByGameId(SdkGlobals.gameParams.getGameId());
      if ((loginHis != null) && (StringUtil.isEqual(loginHis.getLoginName(), account)))
        sticket = loginHis.getTicket();
      else {
        sticket = "";
      }
      break;
    }
    case 302:
    case 303:
      // 302 and 303 share the same prefs value, so whichever of those logins ran last decides what
      // both types replay.
      sticket = SdkPrefs.getOpenSid();
      if (sticket == null) {
        sticket = "";
      }break;
    default:
      // Types above 500 are looked up by type and account, and the returned record's account must
      // also equal account; types from 2 to 500 other than those listed fall to the empty string.
      if (accountType > 500)
      {
        UcidRecord loginHis = ConfigManager.getUcidRecordTable().find(accountType, account);
        if ((loginHis != null) && (StringUtil.isEqual(loginHis.getAccount(), account)))
          sticket = loginHis.getPassword();
        else {
          sticket = "";
        }break;
      }sticket = "";
    }

    return sticket;
  }

  /**
   * Sets the forced-manual flag and turns off auto login. It then shows the manual login view of
   * the widget type that LoginFacade returns for the current first-login flag.
   */
  public static void switchToManualLogin()
  {
    SdkLogger.debug("LoginCtrl", "switchToManualLogin", "切换到手动登录");
    SdkPrefs.setManualLoginForced(true);
    SdkGlobals.autoLogin = false;
    LoginFacade.showManualLogin(LoginFacade.getLastLoginWidgetType(SdkPrefs.isFirstLogin()));
  }

  /**
   * A null response counts as a failed login. On success the extra hosts are applied first, then
   * LoginStateStore.update and PostLoginHook run in that order.
   */
  private static void reportLoginResult(AliyunRequest req, HttpResponse resp)
  {
    if ((resp != null) && (resp.isSuccess()))
    {
      SdkLogger.event("login_" + getLoginTypeTag(req.getAccountType()), "S", "");
      applyExtraHosts(resp);
      LoginStateStore.update();
      PostLoginHook.run();
    }
    else {
      SdkLogger.event("login_" + getLoginTypeTag(req.getAccountType()), "A", "");
    }
  }

  /**
   * Builds the ucid history record for a successful type-0 login and mirrors the saved-password
   * state into SdkGlobals. sign is the packed password from packLoginData. The record is saved and
   * the login type set to 0 on both known encrypt types; an unknown type only reports.
   */
  private static void saveUcidHistory(AliyunRequest aliyunReq, String sign)
  {
    AccountRecord applyedRecord = new AccountRecord();
    String account = aliyunReq.getAccount();
    String encrypedPasswd = aliyunReq.getPassword();
    boolean passwordSaved = aliyunReq.isSavePassword();

    // Reset first, so every branch that does not confirm a saved password leaves isPasswordSaved
    // false; ucLogin syncs prefs from this flag right after the call.
    SdkGlobals.isPasswordSaved = false;
    SdkGlobals.savedPassword = "";

    AccountRecord savedRecord = findUcidRecord(account);

    // encryptType 1 is how loginByAccount and backgroundLogin send a password already in stored
    // form. An existing record with a saved password keeps passwordSaved true and supplies
    // SdkGlobals.savedPassword. In either branch "noPwd" is written as the password when saving
    // was requested.
    if (aliyunReq.getEncryptType() == 1)
    {
      applyedRecord.setAccount(account);
      applyedRecord.setLoginTime(System.currentTimeMillis());

      if ((savedRecord != null) && (savedRecord.isPasswordSaved()))
      {
        applyedRecord.setPasswordSaved(true);
        SdkGlobals.isPasswordSaved = true;
        SdkGlobals.savedPassword = savedRecord.getPassword();

        if (passwordSaved)
          applyedRecord.setPassword("noPwd");
      }
      else
      {
        if (passwordSaved) {
          applyedRecord.setPassword("noPwd");
        }
      }
    }
    else if (aliyunReq.getEncryptType() == 0)
    {
      // encryptType 0: the user typed a plain password. With no existing record, the RSA text in
      // sign is stored only when saving was requested and sign is non-empty.
      if (savedRecord == null)
      {
        applyedRecord.setAccount(account);
        applyedRecord.setLoginTime(System.currentTimeMillis());

        if ((passwordSaved) && (StringUtil.isNotEmpty(sign)))
        {
          applyedRecord.setPassword(sign);
        }
      }
      else if (savedRecord.isPasswordSaved())
      {
        String encrypedPasswd_saved = savedRecord.getPassword();
        // Compares the stored password with the request's password. Equal values keep the saved
        // state and, when saving was requested, write "noPwd" with passwordSaved true. Any
        // difference takes the else branch, which stores sign under the same conditions as a new
        // record.
        if ((StringUtil.isNotEmpty(encrypedPasswd_saved)) && (StringUtil.isNotEmpty(encrypedPasswd)) && (encrypedPasswd_saved.equals(encrypedPasswd)))
        {
          applyedRecord.setAccount(account);
          applyedRecord.setLoginTime(System.currentTimeMillis());

          SdkGlobals.isPasswordSaved = true;
          SdkGlobals.savedPassword = encrypedPasswd_saved;
          if (passwordSaved)
          {
            applyedRecord.setPassword("noPwd");
            applyedRecord.setPasswordSaved(true);
          }
        }
        else
        {
          applyedRecord.setAccount(account);
          applyedRecord.setLoginTime(System.currentTimeMillis());
          if ((passwordSaved) && (StringUtil.isNotEmpty(sign)))
          {
            applyedRecord.setPassword(sign);
          }
        }
      }
      else
      {
        applyedRecord.setAccount(account);
        applyedRecord.setLoginTime(System.currentTimeMillis());
        if ((passwordSaved) && (StringUtil.isNotEmpty(sign))) {
          applyedRecord.setPassword(sign);
        }
      }
    }
    else
    {
      // An unknown encrypt type is reported, and the method returns before anything is saved or
      // the login type changes.
      SdkLogger.report("LoginCtrl", "saveUcidHistory", "INNER", "登录时传递过来的密码加密类型有误，客户端可能被破解", null, 3, "core_4.1.4");

      return;
    }

    saveUcidRecord(applyedRecord);
    SdkPrefs.setLoginType(0);
  }

  /**
   * Reads ex.yyhost from a successful reply and passes each scope and url pair to
   * HostConfig.setHost in array order. A parse error stops the loop at that element, and hosts set
   * before it stay set.
   */
  private static void applyExtraHosts(HttpResponse remoteResp)
  {
    JSONObject resultJson = remoteResp.getData();
    JSONObject extraJson;
    if ((resultJson != null) && (resultJson.has("ex")))
      try {
        extraJson = resultJson.getJSONObject("ex");
        if ((extraJson != null) && (extraJson.has("yyhost")))
        {
          JSONArray yyhostArray = extraJson.getJSONArray("yyhost");
          if ((yyhostArray != null) && (yyhostArray.length() > 0))
          {
            int yyhostArrayCount = yyhostArray.length();
            for (int i = 0; i < yyhostArrayCount; i++)
            {
              JSONObject yyhostJsonObj = yyhostArray.getJSONObject(i);
              HostConfig.setHost(yyhostJsonObj.getString("scope"), yyhostJsonObj.getString("url"));
            }
          }
        }
      }
      catch (JSONException e) {
        SdkLogger.debug("LoginCtrl", "loginInternal", "解析登录响应扩展参数错误");
      }
  }

  /**
   * Stores the QQ login reply, with the request's token added as access token, in the QQ record
   * store. getSavedPassword reads that store for type 301. Errors are logged and swallowed.
   */
  public static void saveQqHistory(HttpResponse respData, AliyunRequest aliyunReq)
  {
    if ((respData != null) && (aliyunReq != null))
      try {
        QqLoginRecord qqRecord = QqLoginRecord.fromResponse(respData);
        qqRecord.setAccessToken(aliyunReq.getToken());

        QqHistoryTable qqHistoryTable = ConfigManager.getQqRecordStore();
        qqRecord.setOperation("A");
        if (qqHistoryTable.save(qqRecord))
          SdkLogger.debug("LoginCtrl", "updateQqLoginToQqHistory", "更新记录到qq_history时成功");
        else
          SdkLogger.debug("LoginCtrl", "updateQqLoginToQqHistory", "更新记录到qq_history时失败");
      }
      catch (Exception e)
      {
        SdkLogger.logError("LoginCtrl", "updateHistoryRecordForQqLogin", "更新qq_history或出错:" + e.getMessage(), e);
      }
  }

  /**
   * Gives false before any login reply has created the set, and for an empty account. Otherwise it
   * reports membership in captchaAccounts, matched exactly.
   */
  public static boolean isNeedCaptcha(String account)
  {
    boolean isNeed = false;
    if (captchaAccounts == null)
      SdkLogger.debug("LoginCtrl", "isNeedCaptcha", "checkCaptchaAccounts is null");
    else if (StringUtil.isEmpty(account))
      SdkLogger.debug("LoginCtrl", "isNeedCaptcha", "account is null");
    else {
      isNeed = captchaAccounts.contains(account);
    }
    return isNeed;
  }

  /**
   * Case-sensitive linear search over the login history; account must not be null.
   */
  private static boolean containsAccount(String account, ArrayList<LoginHistoryEntry> historyUsers)
  {
    boolean result = false;
    for (int i = 0; i < historyUsers.size(); i++)
    {
      if (account.equals(historyUsers.get(i).getAccount()))
      {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Public lookup of the ucid history record for an account, the same lookup findUcidRecord does
   * privately.
   */
  public static AccountRecord getAccountRecord(String account)
  {
    return ConfigManager.getUcidHistoryTable().find(account);
  }
  private static AccountRecord findUcidRecord(String uid) {
    UcidHistoryTable table = ConfigManager.getUcidHistoryTable();
    return table.find(uid);
  }

  /**
   * Both passwords are RSA-encrypted before the params are built. Any encryption error is reported
   * and rethrown as a generic exception, which changePassword turns into a failure response.
   */
  private static ChangePasswordParams buildChangePasswordRequest(String currentPassword, String newPassword) throws Exception
  {
    String encryptedNewPassword = null;
    String encryptedCurrentPassword = null;
    try {
      encryptedNewPassword = RsaCipher.encrypt(1, newPassword);
      encryptedCurrentPassword = RsaCipher.encrypt(2, currentPassword);
    }
    catch (Exception e)
    {
      SdkLogger.report("LoginCtrl", "constructionChangePasswdData", "INNER", "构造修改密码请求参数出现异常", e, 2, "core_4.1.4");

      throw new Exception("构造修改密码请求参数出现异常");
    }
    ChangePasswordParams changeParams = new ChangePasswordParams();
    // SdkGlobals.sid is used as it stands, so the request carries whatever session the last login
    // or refresh installed.
    changeParams.setSid(SdkGlobals.sid);
    changeParams.setOldPassword(encryptedCurrentPassword);
    changeParams.setNewPassword(encryptedNewPassword);
    changeParams.setEncryptType(1);
    return changeParams;
  }

  /**
   * Type 1: asks the host app through callback code 1 to log in with its own game account, then
   * checks the returned sid with ucid.bind.verify. Only a verify reply carrying sid, timeout,
   * gameName, ucid and password completes the login. A null bundle, an empty sid, a failed verify,
   * a parse error or an unlisted host code other than 99 ends in an empty failure.
   */
  private static synchronized HttpResponse gameLogin(AliyunRequest aliyunReq)
  {
    Bundle data = new Bundle();
    data.putString("gameAccount", aliyunReq.getAccount());
    data.putString("password", aliyunReq.getPassword());

    // The host listener answers synchronously: the returned Bundle carries loginResult and sid,
    // and null means no answer.
    Bundle retData = CoreDispatcher.getInstance().getSdkCallbackListener().callback(1, data);

    if (retData != null)
    {
      SdkLoginResult loginResult = new SdkLoginResult();
      loginResult.setCode(retData.getInt("loginResult"));
      loginResult.setSid(retData.getString("sid"));

      SdkLogger.debug("LoginCtrl", "gameLogin", "使用游戏老账号进行登录，游戏传入登录结果是：code = " + loginResult.getCode() + ", sid = ******");

      String sid = loginResult.getSid();

      // Host codes 102 and -201 become wrong-account errors; -202, -203 and 99 become -5 with
      // their own messages.
      switch (loginResult.getCode())
      {
      case 0:
        if ((sid != null) && (sid.length() > 0))
        {
          VerifyTicketParams verifyParams = new VerifyTicketParams();
          verifyParams.setSid(sid);

          requestClient = new ApiClient();
          HttpResponse verifyResp = requestClient.execute("ucid.bind.verify", verifyParams, "core_4.1.4");
          requestClient = null;
          if (verifyResp.isSuccess())
          {
            JSONObject verifyRespJson = verifyResp.getData();
            try {
              String tmpSid = verifyRespJson.getString("sid");
              int timeout = verifyRespJson.getInt("timeout");
              String gameName = verifyRespJson.getString("gameName");
              int ucid = verifyRespJson.getInt("ucid");
              String ticket = verifyRespJson.getString("password");

              startSessionRefresh(tmpSid, timeout);

              // The nick name is the game account name from the request, not a value from the
              // verify reply.
              SdkGlobals.nickName = aliyunReq.getAccount();

              SdkGlobals.ucid = ucid;
              SdkGlobals.gameName = gameName;

              Bundle retData1 = new Bundle();
              retData1.putInt("ucid", SdkGlobals.ucid);
              CoreDispatcher.getInstance().getSdkCallbackListener().callback(4, retData1);

              // isBlank treats a whitespace-only password as missing, so such a reply is not
              // marked as saved.
              boolean encrypedPasswdIsSave = !StringUtil.isBlank(ticket);

              if (encrypedPasswdIsSave)
              {
                SdkGlobals.isPasswordSaved = true;
                SdkGlobals.savedPassword = ticket;
              }
              else
              {
                SdkGlobals.isPasswordSaved = false;
                SdkGlobals.savedPassword = "";
              }

              SdkGlobals.loginRequest = aliyunReq;
              // The account kept for later lookups is the ucid string, the same key
              // saveGameUserRecord uses in the ucid history.
              SdkGlobals.loginAccount = String.valueOf(SdkGlobals.ucid);
              saveGameUserRecord(aliyunReq, ucid, ticket, encrypedPasswdIsSave);

              SdkPrefs.setLoginType(1);
              SdkPrefs.setGameAccount(aliyunReq.getAccount());
              SdkPrefs.setUcAccount(String.valueOf(ucid));
              if (SdkPrefs.isManualLogin()) {
                SdkPrefs.setManualLoginForced(false);
              }

              SdkGlobals.isLoggedIn = true;

              SdkGlobals.isLoggingIn = false;

              // A null login user is passed, and the notice is always allowed on this path, since
              // gameLogin gets no showLoginNotice.
              handleLoginNotice(verifyResp, null, true);

              SdkLogger.debug("LoginCtrl", "gameLogin", "校验sid状态成功！");

              return verifyResp;
            }
            catch (JSONException je)
            {
              SdkLogger.report("LoginCtrl", "gameLogin", "json", verifyRespJson.toString(), null, 62, "core_4.1.4");
            }
          }
          SdkLogger.debug("LoginCtrl", "gameLogin", "校验sid状态请求失败，响应吗：" + verifyResp.getCode());
        }
        break;
      case 102:
        AutoPromptHelper.dismiss();
        return HttpResponse.error(102, "账号或密码错误，请重新输入");
      case -202:
        AutoPromptHelper.dismiss();
        return HttpResponse.error(-5, "网络错误，请稍后再试");
      case -201:
        AutoPromptHelper.dismiss();
        return HttpResponse.error(102, "账号或密码错误，请重新输入");
      case -203:
        AutoPromptHelper.dismiss();
        return HttpResponse.error(-5, "其他原因导致登录失败");
      default:
        AutoPromptHelper.dismiss();
        if (loginResult.getCode() == 99)
        {
          return HttpResponse.error(-5, "网络没有响应，请稍后再试");
        }
        break;
      }
    }
    SdkLogger.debug("LoginCtrl", "gameLogin", "游戏账号登录失败，loginResult为空或者校验sid失败");
    return HttpResponse.failure("");
  }

  /**
   * Type 3 without a ticket: logs in with the SMS code and optional captcha. On success
   * applyLoginResult fills the session, and the reply's ticket is stored through
   * saveAccountHistory under type 3; backgroundLogin later replays it through ticketLogin. A
   * failure does not dismiss the auto prompt, and only 99 is rewritten to -5.
   */
  private static synchronized HttpResponse mobileLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    SdkLogger.stat("lw.mobi.login", "", "");
    SmsLoginParams smsLoginParams = new SmsLoginParams();
    smsLoginParams.setMobile(aliyunReq.getAccount());
    smsLoginParams.setSmsCode(aliyunReq.getSmsCode());
    smsLoginParams.setCaptcha(aliyunReq.getCaptcha());

    requestClient = new ApiClient();
    HttpResponse smsLoginResp = requestClient.execute("ucid.user.smsCodeLogin", smsLoginParams, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "mobileLogin", "执行mobile登录，手机号：" + aliyunReq.getAccount() + ",登录结果：" + smsLoginResp.getCode() + ",登录响应码：" + smsLoginResp.getCode());

    if (smsLoginResp.isSuccess())
    {
      SdkLogger.stat("lw.mobi.login.succ", "", "");
      if (StringUtil.isNotEmpty(aliyunReq.getCaptcha()))
        SdkLogger.stat("captcha_smscode_login_success", "", "");
      backgroundLoginPending = false;
      if (SdkPrefs.isManualLogin()) {
        SdkPrefs.setManualLoginForced(false);
      }
      JSONObject resultJson = smsLoginResp.getData();
      try
      {
        applyLoginResult(aliyunReq, resultJson);

        String sTicket = resultJson.optString("ticket");
        // optString gives an empty ticket when the reply has none, and that empty value is still
        // stored; a later background replay then stops with code 140.
        saveAccountHistory(aliyunReq.getAccount(), sTicket, 3);

        handleLoginNotice(smsLoginResp, aliyunReq.getAccount(), showLoginNotice);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "mobileLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else if (smsLoginResp.getCode() == 99)
    {
      smsLoginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
    }

    return smsLoginResp;
  }

  /**
   * Records the click and then, on the handler thread, marks the login notice forced and the login
   * finished. Because logout only tears down the session for a non-forced notice, a following
   * logout keeps sid and ucid.
   */
  public static void onAlphaTest()
  {
    ErrorReporter.recordClick("st_login_alphatest");
    SdkGlobals.handler.post(new Runnable()
    {
      public void run()
      {
        SdkGlobals.loginNoticeForced = true;
        SdkGlobals.loginFinished = true;

        LoginEventLogger.log("alpha_code");
      }
    });
  }

  /**
   * On codes 103 or 158, deletes the ThirdPartyTable rows stored under account_type 702; any other
   * code, or a null response, changes nothing.
   */
  private static void deleteDirtyAliyunLoginHistory(HttpResponse loginResp)
  {
    SdkLogger.debug("LoginCtrl", "deletDirtyAliyunLoginHistory", "");
    if (loginResp != null)
    {
      int status = loginResp.getCode();
      if ((status == 103) || (status == 158))
      {
        ThirdPartyTable thirdPartyTable = ConfigManager.getThirdPartyTable();

        ContentValues values = new ContentValues();
        values.put("account_type", "702");
        thirdPartyTable.delete(thirdPartyTable.buildSelection(values));
      }
    }
  }

  /**
   * Decides whether a timer tick must renew the sid: a negative elapsed time, from the device
   * clock moving back, forces a refresh. Otherwise a refresh is due once elapsed time passes the
   * timeout minus 15 minutes, and only while the network is available.
   */
  private static boolean needRefreshLogin(int timeout)
  {
    // Example: timeout 3600 seconds gives 3,600,000 - 900,000 = 2,700,000 ms, so the refresh comes
    // 45 minutes after the last one. A timeout of 900 seconds or less gives a threshold of zero or
    // below, so every tick refreshes.
    long interval = System.currentTimeMillis() - lastRefreshTime;

    if (interval < 0L)
    {
      SdkLogger.debug("LoginCtrl", "needRefreshLogin", "时间差小于0，可能由于更改了系统时间，需要执行刷新sid操作");
      return true;
    }

    // refresh 15 minutes before the sid expires
    if (interval > timeout * 1000 - 900000)
    {
      // Without a network the tick is skipped and lastRefreshTime stays, so the next tick checks
      // again.
      if (NetMappingConfig.isNetworkAvailable(SdkGlobals.context)) {
        SdkLogger.debug("LoginCtrl", "needRefreshLogin", "达到预定时间，执行刷新sid操作");
        return true;
      }
      SdkLogger.debug("LoginCtrl", "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");

      SdkLogger.warn("LoginCtrl", "needRefreshLogin", "网络不存在，达到刷新时间没有进行sid刷新操作");
      return false;
    }

    return false;
  }

  /**
   * Type 3 with a ticket, also used by backgroundLogin to replay type 3: sends account, ticket and
   * captcha. On success the same ticket is stored again under the request's account type. Failures
   * dismiss the auto prompt and turn 99 into -5.
   */
  private static synchronized HttpResponse ticketLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    SdkLogger.stat("lw.mobi.login", "", "");
    TicketLoginParams ticketLoginParams = new TicketLoginParams();
    ticketLoginParams.setAccount(aliyunReq.getAccount());
    ticketLoginParams.setTicket(aliyunReq.getTicket());
    ticketLoginParams.setCaptcha(aliyunReq.getCaptcha());

    requestClient = new ApiClient();
    HttpResponse ticketLoginResp = requestClient.execute("ucid.user.ticketLogin", ticketLoginParams, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "ticketLogin", "执行ticket登录，账号：" + aliyunReq.getAccount() + ",登录结果：" + ticketLoginResp.getCode() + ",登录响应码：" + ticketLoginResp.getCode());

    if (ticketLoginResp.isSuccess())
    {
      SdkLogger.stat("lw.mobi.login.succ", "", "");
      if (StringUtil.isNotEmpty(aliyunReq.getCaptcha()))
        SdkLogger.stat("captcha_ticket_login_success", "", "");
      backgroundLoginPending = false;
      if (SdkPrefs.isManualLogin()) {
        SdkPrefs.setManualLoginForced(false);
      }
      JSONObject resultJson = ticketLoginResp.getData();
      try
      {
        applyLoginResult(aliyunReq, resultJson);

        // Storing the request's ticket keeps the AccountTable row that getSavedPassword reads for
        // the next background replay current.
        saveAccountHistory(aliyunReq.getAccount(), aliyunReq.getTicket(), aliyunReq.getAccountType());

        handleLoginNotice(ticketLoginResp, aliyunReq.getAccount(), showLoginNotice);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "ticketLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else {
      AutoPromptHelper.dismiss();
      if (ticketLoginResp.getCode() == 99)
      {
        ticketLoginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
      }
    }

    return ticketLoginResp;
  }

  /**
   * Sets the alpha account only once: only in alpha test mode, only while none is set, and only to
   * a non-empty account. Later calls leave the first value.
   */
  public static void updateAlphaAccount(String account)
  {
    if ((!SdkGlobals.isAlphaTest) || (!StringUtil.isEmpty(SdkGlobals.alphaAccount)) || (!StringUtil.isNotEmpty(account)))
      return;

    SdkGlobals.alphaAccount = account;
  }

  /**
   * Records the click and then, on the handler thread, marks the login finished but not logged in,
   * with the notice not shown. A later logout therefore skips the session teardown.
   */
  public static void onServerClosed()
  {
    ErrorReporter.recordClick("st_login_serverclose");
    SdkGlobals.handler.post(new Runnable()
    {
      public void run() {
        SdkGlobals.loginNoticeShown = false;
        SdkGlobals.loginFinished = true;
        SdkGlobals.isLoggedIn = false;

        LoginEventLogger.log("game_not_open");
      }
    });
  }

  /**
   * Type 302 token login. On success it stores token, ticket, third-party uid and nick name
   * through SdkPrefs.saveAliLogin, fills an empty account or third-party uid on the request from
   * the reply, then runs applyLoginResult. Failures dismiss the auto prompt and turn 99 into -5.
   */
  private static synchronized HttpResponse alipayLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    SdkLogger.debug("LoginCtrl", "alipayLogin", "支付宝账号登录");
    ThirdPartyLoginParams paramObj = new ThirdPartyLoginParams();
    paramObj.setToken(aliyunReq.getToken());
    paramObj.setTicket(aliyunReq.getTicket());
    paramObj.setThirdPartyUid(aliyunReq.getThirdPartyUid());
    paramObj.setLoginMode(aliyunReq.getLoginMode());

    requestClient = new ApiClient();
    HttpResponse loginResp = requestClient.execute("ali.alipayLogin", paramObj, "core_4.1.4");
    requestClient = null;
    SdkLogger.debug("LoginCtrl", "alipayLogin", "执行支付宝账号登录，token：******,登录结果：" + loginResp.getCode() + ",登录响应码：" + loginResp.getCode());

    if (loginResp.isSuccess())
    {
      JSONObject resultJson = loginResp.getData();
      backgroundLoginPending = false;
      if (SdkPrefs.isManualLogin())
        SdkPrefs.setManualLoginForced(false);
      try
      {
        String thirdPartyAccount = resultJson.optString("thirdPartyUid");
        String serviceTicket = resultJson.optString("ticket", "");
        String thirdPartyDisplayName = resultJson.optString("nickName", "");

        SdkPrefs.setLoginType(302);
        SdkPrefs.saveAliLogin(aliyunReq.getToken(), serviceTicket, thirdPartyAccount, thirdPartyDisplayName);
        // The request is updated in place, and applyLoginResult makes this same object
        // SdkGlobals.loginRequest, so a background replay carries these values.
        if (StringUtil.isEmpty(aliyunReq.getAccount()))
        {
          aliyunReq.setAccount(String.valueOf(resultJson.optInt("ucid")));
        }

        if (StringUtil.isEmpty(aliyunReq.getThirdPartyUid()))
        {
          aliyunReq.setThirdPartyUid(thirdPartyAccount);
        }

        applyLoginResult(aliyunReq, resultJson);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "alipayLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else
    {
      AutoPromptHelper.dismiss();

      switch (loginResp.getCode()) {
      case 99:
        loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        break;
      default:
        break;
      }
    }

    return loginResp;
  }

  /**
   * Same flow as alipayLogin, using ali.taobaoLogin and login type 303; unlike alipayLogin it is
   * not synchronized on the class.
   */
  private static HttpResponse taobaoLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    ThirdPartyLoginParams paramObj = new ThirdPartyLoginParams();
    paramObj.setToken(aliyunReq.getToken());
    paramObj.setTicket(aliyunReq.getTicket());
    paramObj.setThirdPartyUid(aliyunReq.getThirdPartyUid());
    paramObj.setLoginMode(aliyunReq.getLoginMode());

    requestClient = new ApiClient();
    HttpResponse loginResp = requestClient.execute("ali.taobaoLogin", paramObj, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "taobaoLogin", "执行淘宝登陆，token:******,登录" + (loginResp.isSuccess() ? "成功" : "失败") + ",登录响应码:" + loginResp.getCode());

    if (loginResp.isSuccess())
    {
      backgroundLoginPending = false;
      if (SdkPrefs.isManualLogin())
        SdkPrefs.setManualLoginForced(false);
      JSONObject resultJson = loginResp.getData();
      try
      {
        String thirdPartyAccount = resultJson.optString("thirdPartyUid", "");
        String sessionId = resultJson.optString("ticket", "");
        String thirdPartyDisplayName = resultJson.optString("nickName", "");

        SdkPrefs.setLoginType(303);

        SdkPrefs.saveAliLogin(aliyunReq.getToken(), sessionId, thirdPartyAccount, thirdPartyDisplayName);
        if (StringUtil.isEmpty(aliyunReq.getAccount()))
        {
          aliyunReq.setAccount(String.valueOf(resultJson.optInt("ucid")));
        }

        if (StringUtil.isEmpty(aliyunReq.getThirdPartyUid()))
        {
          aliyunReq.setThirdPartyUid(thirdPartyAccount);
        }

        applyLoginResult(aliyunReq, resultJson);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "taobaoLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else
    {
      AutoPromptHelper.dismiss();

      switch (loginResp.getCode()) {
      case 99:
        loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        break;
      default:
        break;
      }
    }

    return loginResp;
  }

  /**
   * Runs on the timer thread. With a background login pending it replays the last login instead of
   * renewing the sid. Otherwise a renewal success restarts the timer with the new sid and timeout,
   * an invalid-sid reply falls back to backgroundLogin, and other failures are logged once.
   * Returns whether the final response succeeded; a null background result counts as failure.
   */
  private static boolean refreshLogin()
  {
    RefreshLoginParams refreshLoginParams = new RefreshLoginParams();
    refreshLoginParams.setSid(SdkGlobals.sid);
    HttpResponse refreshLoginResp;
    if (backgroundLoginPending)
    {
      refreshLoginResp = backgroundLogin();
    }
    else
    {
      refreshLoginResp = ApiClient.request("ucid.user.refreshLogin", refreshLoginParams, "core_4.1.4");
      if (refreshLoginResp.isSuccess())
      {
        JSONObject refreshLoginRespJson = refreshLoginResp.getData();
        try
        {
          String sid = refreshLoginRespJson.getString("sid");
          int timeout = refreshLoginRespJson.getInt("timeout");
          // Replaces the timer whose task is running this call; the task then sets lastRefreshTime
          // again once this method returns true.
          startSessionRefresh(sid, timeout);
        }
        catch (JSONException je)
        {
          SdkLogger.report("LoginCtrl", "refreshLogin", "json", refreshLoginRespJson.toString(), null, 62, "core_4.1.4");
        }

      }
      else if (refreshLoginResp.isSidInvalid())
      {
        SdkLogger.debug("LoginCtrl", "refreshLogin", "sid刷新失败，服务器返回sid失效。 无效的SID为" + SdkGlobals.sid);

        // The background replay's result replaces the refresh reply, so the task's success check
        // reflects the replay.
        refreshLoginResp = backgroundLogin();
      }
      else if (!refreshErrorReported)
      {
        SdkLogger.debug("LoginCtrl", "refreshLogin", "sid刷新失败，不是SDK Server协议响应");
        refreshErrorReported = true;
      }
    }
    return refreshLoginResp != null && refreshLoginResp.isSuccess();
  }

  /**
   * Type 701 token login. On success it stores the type, uid and account in prefs and saves the
   * reply as a ConfigItem under "701" in ThirdPartyTable, which backgroundLogin reads by type for
   * types above 700. Failures dismiss the auto prompt and turn 99 into -5.
   */
  private static HttpResponse uc4399Login(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    ThirdPartyLoginParams paramObj = new ThirdPartyLoginParams();
    paramObj.setToken(aliyunReq.getToken());
    paramObj.setTicket(aliyunReq.getTicket());
    paramObj.setThirdPartyUid(aliyunReq.getThirdPartyUid());
    paramObj.setLoginMode(aliyunReq.getLoginMode());

    requestClient = new ApiClient();
    HttpResponse loginResp = requestClient.execute("uc4399.uc4399Login", paramObj, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "i4399Login", "执行4399登陆，token:******,登录" + (loginResp.isSuccess() ? "成功" : "失败") + ",登录响应码:" + loginResp.getCode());

    if (loginResp.isSuccess())
    {
      backgroundLoginPending = false;
      // Clears the forced-manual flag without first checking isManualLogin, as aliyunLogin also
      // does.
      SdkPrefs.setManualLoginForced(false);
      JSONObject resultJson = loginResp.getData();
      try
      {
        SdkPrefs.setLoginType(701);
        SdkPrefs.setThirdPartyUid(aliyunReq.getThirdPartyUid());
        SdkPrefs.setThirdPartyAccount(aliyunReq.getAccount());

        ConfigItem configItem = new ConfigItem(resultJson, "701");
        configItem.account = aliyunReq.getAccount();
        ConfigManager.getThirdPartyTable().save(configItem);

        applyLoginResult(aliyunReq, resultJson);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "taobaoLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else
    {
      AutoPromptHelper.dismiss();

      switch (loginResp.getCode()) {
      case 99:
        loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        break;
      default:
        break;
      }
    }

    return loginResp;
  }

  /**
   * Stops sid refresh and clears LoginStateStore; used when a background login has nothing stored
   * to replay.
   */
  private static void resetLoginState()
  {
    cancelRefreshTimer();
    LoginStateStore.clear();
  }

  /**
   * Re-runs the last login (SdkGlobals.loginRequest) with login mode 2 and no notice, using the
   * secret stored for its type. An empty secret stops refresh and returns 101 or 140 without a
   * request. Afterwards code 1 clears backgroundLoginPending, while 101, 139 and 140 stop refresh
   * and clear LoginStateStore. Any other code sets it, so later ticks retry. Types outside the
   * list, such as 1, are skipped and yield null.
   */
  private static HttpResponse backgroundLogin()
  {
    SdkLogger.debug("LoginCtrl", "backgroundLogin", "执行后台登录");
    HttpResponse backLoginResp = null;
    // -1 when no login has happened yet, which fails every part of the check below.
    int accountType = SdkGlobals.loginRequest != null ? SdkGlobals.loginRequest.getAccountType() : -1;
    if (((SdkGlobals.loginRequest != null) && ((accountType == 0) || (accountType == 3) || (accountType == 301) || (accountType == 302) || (accountType == 303))) || (accountType > 500))
    {
      if (accountType == 0)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "UC账号后台登录");
        String savedPassword = getSavedPassword(SdkGlobals.loginRequest.getAccount(), 0);
        if (TextUtils.isEmpty(savedPassword))
        {
          // Only the type 0 path also empties SessionStorage when nothing is stored.
          resetLoginState();
          SessionStorage.save("");
          return HttpResponse.error(101, "密码为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setPassword(savedPassword);
          // The stored value is already in its sent form, so encryptType 1 makes packLoginData
          // pass it unchanged.
          SdkGlobals.loginRequest.setLoginMode(2);
          SdkGlobals.loginRequest.setEncryptType(1);
          backLoginResp = ucLogin(1, SdkGlobals.loginRequest, false);
        }
      }
      else if (accountType == 3)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "手机号后台登录");
        String sticket = getSavedPassword(SdkGlobals.loginRequest.getAccount(), 3);
        if (TextUtils.isEmpty(sticket))
        {
          resetLoginState();
          return HttpResponse.error(140, "ticket 为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setTicket(sticket);
          SdkGlobals.loginRequest.setLoginMode(2);
          // Type 3 is always replayed through ticketLogin, whether the original login used an SMS
          // code or a ticket.
          SdkGlobals.loginRequest.setEncryptType(0);
          backLoginResp = ticketLogin(SdkGlobals.loginRequest, false);
        }
      }
      else if (accountType == 301)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "QQ账号后台登录");
        String sticket = getSavedPassword(SdkGlobals.loginRequest.getAccount(), 301);
        if (TextUtils.isEmpty(sticket))
        {
          resetLoginState();
          return HttpResponse.error(140, "ticket 为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setTicket(sticket);
          SdkGlobals.loginRequest.setLoginMode(2);
          SdkGlobals.loginRequest.setEncryptType(0);
          backLoginResp = qqLogin(SdkGlobals.loginRequest, false);
        }
      }
      else if (accountType == 302)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "支付宝账号后台登录");
        String sticket = getSavedPassword(SdkGlobals.loginRequest.getAccount(), 302);
        if (TextUtils.isEmpty(sticket))
        {
          // The 302 and 303 paths clear the same state that resetLoginState clears, writing the
          // two calls out directly.
          cancelRefreshTimer();
          LoginStateStore.clear();
          return HttpResponse.error(140, "ticket 为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setTicket(sticket);
          SdkGlobals.loginRequest.setLoginMode(2);
          backLoginResp = alipayLogin(SdkGlobals.loginRequest, false);
        }
      }
      else if (accountType == 303)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "淘宝后台登陆");
        String sticket = getSavedPassword(SdkGlobals.loginRequest.getAccount(), 303);
        if (StringUtil.isEmpty(sticket))
        {
          cancelRefreshTimer();
          LoginStateStore.clear();
          return HttpResponse.error(140, "ticket为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setTicket(sticket);
          SdkGlobals.loginRequest.setLoginMode(2);
          backLoginResp = taobaoLogin(SdkGlobals.loginRequest, false);
        }
      }
      else if ((accountType > 500) && (accountType <= 700))
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "第三方账号后台登录");
        String savedPassword = getSavedPassword(SdkGlobals.loginRequest.getAccount(), accountType);
        if (TextUtils.isEmpty(savedPassword))
        {
          resetLoginState();
          return HttpResponse.error(101, "密码为空！");
        }
        else
        {
          SdkGlobals.loginRequest.setPassword(savedPassword);
          SdkGlobals.loginRequest.setLoginMode(2);
          SdkGlobals.loginRequest.setEncryptType(1);
          backLoginResp = thirdPartyLogin(SdkGlobals.loginRequest, false, 1);
        }
      }
      else if (accountType > 700)
      {
        SdkLogger.debug("LoginCtrl", "backgroundLogin", "第三方账号ticket后台登录");
        // Types above 700 take token, account, uid and ticket from ThirdPartyTable. Without a
        // stored row or token nothing is sent, the result stays null, and backgroundLoginPending
        // keeps its value.
        ConfigItem config = ConfigManager.getThirdPartyTable().findByType(accountType);
        if ((config != null) && (config.token != null))
        {
          SdkGlobals.loginRequest.setToken(config.token);
          SdkGlobals.loginRequest.setAccount(config.account);
          SdkGlobals.loginRequest.setThirdPartyUid(config.thirdPartyUid);
          SdkGlobals.loginRequest.setLoginMode(2);
          SdkGlobals.loginRequest.setTicket(config.ticket);
          backLoginResp = thirdPartyLogin(SdkGlobals.loginRequest, false, 1);
        }
      }

      // Example: a network failure such as code -3 sets the flag, and because lastRefreshTime is
      // not updated, each later tick calls backgroundLogin again until a replay returns code 1.
      if (backLoginResp != null)
      {
        switch (backLoginResp.getCode())
        {
        case 1:
          backgroundLoginPending = false;
          break;
        case 101:
        case 139:
        case 140:
          cancelRefreshTimer();
          LoginStateStore.clear();
          break;
        default:
          backgroundLoginPending = true;
        }
      }
    }

    else
    {
      SdkLogger.debug("LoginCtrl", "backgroundLogin", "不满足后台登录条件，忽略后台登录。");
    }

    return backLoginResp;
  }

  /**
   * Type 702 token login. On success the reply, with the request's account and token, is saved
   * under "702" in ThirdPartyTable before parsing, so the row exists even if applyLoginResult then
   * throws. Codes 103 and 158 delete the stored 702 rows, and 99 becomes -5.
   */
  private static HttpResponse aliyunLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    ThirdPartyLoginParams paramObj = new ThirdPartyLoginParams();
    paramObj.setToken(aliyunReq.getToken());
    paramObj.setTicket(aliyunReq.getTicket());
    paramObj.setThirdPartyUid(aliyunReq.getThirdPartyUid());
    paramObj.setLoginMode(aliyunReq.getLoginMode());

    requestClient = new ApiClient();
    HttpResponse loginResp = requestClient.execute("ali.yunosLogin", paramObj, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "aliyunLogin", "执行阿里云登陆，token:******,登录" + (loginResp.isSuccess() ? "成功" : "失败") + ",登录响应码:" + loginResp.getCode());

    if (loginResp.isSuccess())
    {
      backgroundLoginPending = false;
      SdkPrefs.setManualLoginForced(false);
      SdkPrefs.setLoginType(702);
      SdkPrefs.setThirdPartyAccount(aliyunReq.getAccount());
      JSONObject resultJson = loginResp.getData();
      // The token is copied in here because backgroundLogin requires a non-null token on the
      // stored row before it replays type 702.
      ConfigItem configItem = new ConfigItem(resultJson, "702");
      configItem.account = aliyunReq.getAccount();
      configItem.token = aliyunReq.getToken();
      ConfigManager.getThirdPartyTable().save(configItem);
      try
      {
        applyLoginResult(aliyunReq, resultJson);
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "taobaoLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
    }
    else
    {
      AutoPromptHelper.dismiss();

      switch (loginResp.getCode())
      {
      case 99:
        loginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        break;
      // Only these two codes reach deleteDirtyAliyunLoginHistory, which checks them again before
      // deleting.
      case 103:
      case 158:
        deleteDirtyAliyunLoginHistory(loginResp);
      }

    }

    return loginResp;
  }

  /**
   * Type 301 token login. On success it stores the type and token in prefs, fills an empty request
   * account, applies the result, saves the QQ record and ucid history, and runs PostLoginHook
   * itself. When qqLoginPending is set, SdkPrefs.resetQqLogin runs after a success and after
   * failures 10, 139 or 140; the flag is cleared on every return.
   */
  private static synchronized HttpResponse qqLogin(AliyunRequest aliyunReq, boolean showLoginNotice)
  {
    ThirdPartyLoginParams qqLoginParams = new ThirdPartyLoginParams();
    qqLoginParams.setToken(aliyunReq.getToken());
    qqLoginParams.setTicket(aliyunReq.getTicket());
    requestClient = new ApiClient();
    HttpResponse qqLoginResp = requestClient.execute("ucid.user.qqLogin", qqLoginParams, "core_4.1.4");
    requestClient = null;

    SdkLogger.debug("LoginCtrl", "qqLogin", "执行qq号登录，token：******,登录结果：" + qqLoginResp.getCode() + ",登录响应码：" + qqLoginResp.getCode());

    if (qqLoginResp.isSuccess())
    {
      backgroundLoginPending = false;
      if (SdkPrefs.isManualLogin()) {
        SdkPrefs.setManualLoginForced(false);
      }
      JSONObject resultJson = qqLoginResp.getData();
      try
      {
        SdkPrefs.setLoginType(301);
        SdkPrefs.setQqToken(aliyunReq.getToken());

        // Example: an empty request account with loginName "abc" becomes "abc"; with no loginName
        // and ucid 123 the next step sets "123".
        if ((StringUtil.isEmpty(aliyunReq.getAccount())) && (resultJson.has("loginName")) && (StringUtil.isNotEmpty(resultJson.optString("loginName"))))
        {
          aliyunReq.setAccount(resultJson.optString("loginName"));
        }

        if (StringUtil.isEmpty(aliyunReq.getAccount()))
        {
          aliyunReq.setAccount(String.valueOf(resultJson.optInt("ucid")));
        }
        applyLoginResult(aliyunReq, resultJson);

        saveQqHistory(qqLoginResp, aliyunReq);
        saveQqLoginToUcidHistory(qqLoginResp, aliyunReq);

        // When this login came through dispatchLogin, reportLoginResult runs PostLoginHook a
        // second time afterwards.
        PostLoginHook.run();
      }
      catch (JSONException je)
      {
        SdkLogger.report("LoginCtrl", "qqLogin", "json", resultJson.toString(), null, 62, "core_4.1.4");
      }
      // Runs even when parsing above threw, since it sits outside the try block.
      if (SdkGlobals.qqLoginPending) {
        SdkPrefs.resetQqLogin();
      }
    }
    else
    {
      AutoPromptHelper.dismiss();
      if (((qqLoginResp.getCode() == 10) || (qqLoginResp.getCode() == 139) || (qqLoginResp.getCode() == 140)) && (SdkGlobals.qqLoginPending))
        SdkPrefs.resetQqLogin();
      if (qqLoginResp.getCode() == 99)
      {
        SdkGlobals.qqLoginPending = false;
        qqLoginResp = HttpResponse.error(-5, "网络没有响应，请稍后再试");
        return qqLoginResp;
      }
    }
    // Cleared on the success path and on failures other than 99, which clears it itself before
    // returning early.
    SdkGlobals.qqLoginPending = false;
    return qqLoginResp;
  }
}
