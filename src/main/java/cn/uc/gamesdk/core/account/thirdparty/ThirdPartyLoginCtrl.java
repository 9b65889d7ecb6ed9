/*
 * Runs third-party account login from static state. startLogin and doLogin store the chosen
 * ThirdPartyInfo and view type, then check the info's URL against the trusted domains and either
 * log the login start or toast that login is unavailable. handleAuthResult turns the returned JSON
 * into an AliyunRequest, which dispatchLogin sends with a request type chosen by source. Every
 * send reports to widgetListener: code 1 closes the views and opens either the password-init
 * widget or handleLoginResult, while errors toast and then retry, restart 4399 login from a server
 * URL, or fall back to manual login. A main-looper handler shows and dismisses the loading dialog.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.thirdparty.qq.QqLoginDialog;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginRequestHelper;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginResultListener;
import cn.uc.gamesdk.core.account.widget.phonelogin.QqInitWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.WidgetCallback;
import cn.uc.gamesdk.core.bridge.assist.TrustDomain;
import cn.uc.gamesdk.core.bridge.service.CommonService;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.event.EventSubmitStore;
import cn.uc.gamesdk.core.stat.event.StatEvents;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.LogConfig;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static controller for third-party account login. It holds the current source info and view
 * type, which the retry path reuses, and routes server results back to the SDK views.
 */
public class ThirdPartyLoginCtrl {
    /**
     * Message codes for the main-looper handler below. This class shows and dismisses the loading
     * dialog only through these messages, so the dialog is touched only on the main thread.
     */
    public static final int MSG_SHOW_LOADING = 1;
    public static final int MSG_DISMISS_LOADING = 2;

    private static final String TAG = "ThirdPartyLoginCtrl";

    private static final String QQ_WHITELIST_PATH = "ucgamesdk/config/qqLoginWlist.ini";

    /**
     * Info of the login in progress, set by startLogin, doLogin and dispatchLogin. relogin and
     * showLoginUnavailable read its URL and name, so one of those setters must run before them.
     */
    private static ThirdPartyInfo currentInfo = null;
    /**
     * View type of the current login. It is 104 until startLogin or doLogin sets it; relogin
     * reuses it, and handle4399Failure shows the login view for it when no URL comes back.
     */
    public static int loginViewType = 104;

    /**
     * Dismiss is always followed by release. Returning false lets Handler.dispatchMessage also
     * call the Handler's own handleMessage, which is empty here.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    LoadingDialog.show(SdkGlobals.context);
                    break;
                case MSG_DISMISS_LOADING:
                    LoadingDialog.dismiss();
                    LoadingDialog.release();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Shared listener for every request this class sends. Only code 1 counts as success; any other
     * code reaching onSuccess is just toasted, and the loading dialog stays up.
     */
    private static final LoginResultListener widgetListener = new LoginResultListener() {
        @Override
        public void onSuccess(final HttpResponse response, final AliyunRequest request) {
            SdkLogger.info(TAG, "widgetRequestListener",
                    "登录调用成功 onSuccess，response = "
                            + (response != null ? response.toLogString() : response));
            switch (response.getCode()) {
                case 1:
                    // Views and the loading dialog are cleared before the result is routed, so the
                    // init widget or the result handling starts on an empty screen.
                    SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
                    handler.sendEmptyMessage(MSG_DISMISS_LOADING);


                    // The widget opens from a post to SdkGlobals.handler, so it runs after this
                    // callback returns.
                    if (QqInitWidget.needInit(response)) {//进去登录控件的初始化密码页面，登录成功的响应交给初始化密码页面处理
                        SdkGlobals.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                enterInitLoginInfoWidget(response, request);
                            }
                        });
                    } else {
                        // The registry is cleared here only on the direct path; the init-widget
                        // path clears it later, in its own success callback.
                        AccountWidgetRegistry.clear();
                        handleLoginResult(response, request);
                    }

                    break;
                default:
                    ToastUtil.show(response.getMessage());
                    break;
            }
        }

        @Override
        public void onError(HttpResponse response, AliyunRequest request) {
            SdkLogger.info(TAG, "widgetRequestListener",
                    "登录调用失败, onError，response = " + (response != null
                            ? response.toLogString() : "response == null"));
            // Every error records a login-fail event before it is routed, whatever the request
            // type.
            EventSubmitStore.getInstance().submit(StatEvents.c_login_fail);

            //对于4399失败，进行特殊处理
            int reqType = request.getRequestType();
            // Only a request of type 701, the type login4399 sets, that fails with code 171 goes
            // to the 4399 restart. A null response or any other code falls through to the toast
            // below.
            if (701 == reqType
                    && null != response && 171 == response
                    .getCode()) {
                handle4399Failure(response);
            } else {
                ToastUtil.show(null == response ? "无响应" : response.getMessage());
                // A failed QQ request starts the same login again with the stored info and view
                // type. Every other failure goes to manual login.
                if (301 == reqType) {
                    ThirdPartyLoginCtrl.relogin();
                } else {
                    LoginManager.switchToManualLogin();
                }
            }

            // The dialog is dismissed on every error path, after any retry or restart has been
            // started.
            handler.sendEmptyMessage(MSG_DISMISS_LOADING);
        }
    };
    /**
     * Cached result of isQqWhitelisted. It stays null until the first call reads the asset file
     * and is never reset here.
     */
    private static Boolean qqWhitelisted = null;
    protected Activity activity;

    /**
     * Matches when a config key's lowercase form equals source exactly, so source must already be
     * lowercase. For example, key "QQ" matches "qq" but not "Qq". Returns null for an empty
     * source, for no match, or when reading the config throws.
     */
    public static ThirdPartyInfo findInfoBySource(String source) {
        try {
            if (StringUtil.isNotEmpty(source)) {
                for (String tmp : ThirdPartyConfig.infoMap.keySet()) {
                    if (tmp.toLowerCase().equals(source)) {
                        return ThirdPartyConfig.getInfo(tmp);
                    }
                }
            }
        } catch (Exception e) {
            SdkLogger.error(TAG, "getThirdPartyInfoBySource", "获取 " + source + " 配置失败：" + e.getMessage());
        }

        return null;
    }

    /**
     * Repeats the last login with the stored info and view type. widgetListener calls it after a
     * failed request of type 301.
     */
    public static void relogin() {
        doLogin(currentInfo, loginViewType);
    }

    /**
     * Stores the info and view type first, so a later relogin repeats this login. A "qq" source,
     * in any letter case, goes through QqLoginDialog with the caller's callback; every other
     * source goes straight to doLogin. info must not be null.
     */
    public static void startLogin(Activity activity, ThirdPartyInfo info, int loginViewType, WidgetCallback<Integer> callback) {
        currentInfo = info;
        ThirdPartyLoginCtrl.loginViewType = loginViewType;

        boolean needCheck = currentInfo.getName().toLowerCase().equals("qq");
        if (needCheck) {
            new QqLoginDialog.QqLoginDialogBuilder(activity).setCallback(callback).setInfo(currentInfo).build().show();
        } else {
            doLogin(currentInfo, ThirdPartyLoginCtrl.loginViewType);
        }
    }

    /**
     * Sets SdkGlobals.urlTrusted from whether the info's URL lies in a trusted domain. A trusted
     * URL leads to the login-start log; an untrusted one leads to the unavailable toast.
     */
    private static void doLogin(ThirdPartyInfo info, int loginViewType) {
        currentInfo = info;
        ThirdPartyLoginCtrl.loginViewType = loginViewType;

        boolean trusted = TrustDomain.isUrlFromTrustDomain(currentInfo.getUrl(), false);
        if (trusted) {
            SdkGlobals.urlTrusted = true;
            LoginEventLogger.logLoginStart(currentInfo);
        } else {
            SdkGlobals.urlTrusted = false;
            showLoginUnavailable();
        }
    }

    /**
     * 按来源分发登录请求
     *
     * @param closeViews 仅对 QQ 登录有效，为 true 时先关闭所有 View
     */
    public static void dispatchLogin(ThirdPartyInfo info, AliyunRequest data, boolean closeViews) {
        // The info is stored before the source check, so even a null info replaces the current
        // one. Source names are compared case-sensitively here, unlike in startLogin.
        currentInfo = info;
        String source = info == null ? null : info.getName();
        // An empty name, or a source other than the four listed, sends nothing and leaves the
        // views as they are.
        if (StringUtil.isNotEmpty(source)) {
            if (source.equals("qq")) { //qq登录
                loginQq(data, closeViews);
            } else if (source.equals("taobao")) {
                loginTaobao(data);
            } else if (source.equals("alipay")) {
                loginAlipay(data);
            } else if (source.equals("4399")) {
                login4399(data);
            }
        }
    }

    /**
     * 处理授权登录的结果信息。
     * 判断授权结果是否成功，成功，继续走登录流程，否：提示并显示登录信息
     */
    public static void handleAuthResult(ThirdPartyInfo info, JSONObject object, boolean closeViews) {
        // closeViews goes on to dispatchLogin, so it only affects QQ.
        boolean isSuccess = false;
        AliyunRequest authData = new AliyunRequest();
        try {
            // The 4399 result needs the state, uid and username keys; getString throws
            // JSONException on a missing key, which counts as failure. Success needs only state
            // and uid to be non-empty, so username may be empty.
            if (info.getName().equals("4399")) {
                String state = object.getString("state");
                String uid = object.getString("uid");
                String username = object.getString("username");
                isSuccess = StringUtil.isNotEmpty(state) && StringUtil.isNotEmpty(uid);
                authData.setAccount(username);
                authData.setToken(state);
                authData.setThirdPartyUid(uid);
            } else {
                // Other sources read one token field, whose key comes from the info.
                String token = object.getString(info.getTokenKey());
                isSuccess = StringUtil.isNotEmpty(token);
                authData.setToken(token);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }

        // On failure nothing is sent: all views close and the user goes to manual login.
        if (!isSuccess) {
            ToastUtil.show("授权登录失败");
            SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
            LoginManager.switchToManualLogin();
        } else {
            dispatchLogin(info, authData, closeViews);
        }
    }

    /**
     * Changes the caller's request in place. Unlike the alipay and taobao senders, it does not
     * clear AccountWidgetRegistry. Type 701 is the value widgetListener.onError checks for the
     * 4399 restart path.
     */
    public static void login4399(final AliyunRequest uData) {
        SdkLogger.info(TAG, "i4399Login", "");

        SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        uData.setRequestType(701);
        uData.setAccountType(0);

        LoginRequestHelper.send(uData, widgetListener);
    }

    private static void loginQq(final AliyunRequest uData, boolean closeViews) {
        SdkLogger.info(TAG, "qqLogin", "");

        // Without closeViews, the registry and open views are left in place. The loading dialog
        // is shown either way.
        if (closeViews) {
            AccountWidgetRegistry.clear();
            SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
        }

        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        // Type 301 makes a failed request start again through relogin in widgetListener.onError.
        uData.setRequestType(301);
        uData.setAccountType(0);

        LoginRequestHelper.send(uData, widgetListener);
    }

    /**
     * Sends with type 302; an error for this type leads to manual login, not a retry.
     */
    private static void loginAlipay(final AliyunRequest uData) {
        AccountWidgetRegistry.clear();
        SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        uData.setRequestType(302);
        uData.setAccountType(0);

        LoginRequestHelper.send(uData, widgetListener);
    }

    /**
     * A null response, or a code other than 171, goes straight to manual login. Otherwise the
     * server's loginUrl is decoded as UTF-8 percent-encoding. A JSON or decode error is printed
     * and leaves the URL null, which leads to the error branch below.
     */
    private static void handle4399Failure(final HttpResponse response) {
        if (null != response && 171 == response
                .getCode()) {
            String loginUrl = null;
            JSONObject jsonObject = response.getData();
            if (jsonObject != null && jsonObject.has("loginUrl")) {
                try {
                    loginUrl = jsonObject.getString("loginUrl");
                    loginUrl = URLDecoder.decode(loginUrl, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!StringUtil.isEmpty(loginUrl)) {
                // ThirdPartyConfig must hold a non-null entry for the key "4399" here.
                ThirdPartyInfo thirdPartyInfo = ThirdPartyConfig.getInfo("4399");
                thirdPartyInfo.setLoginUrl(loginUrl);
                // This replaces the 4399 info's login URL and starts again with view type 300.
                // That type is also stored and used by later relogin calls.
                doLogin(thirdPartyInfo, 300);
            } else {
                SdkLogger.error(TAG, "process4399FailResult", "返回的登陆地址为空");
                // With no URL, the login view opens for the stored view type and an error toast
                // follows.
                LoginEventLogger.showLoginView(loginViewType);
                ToastUtil.show("响应异常");
            }
        } else {
            LoginManager.switchToManualLogin();
        }
    }

    /**
     * Synchronized, so concurrent first calls read the asset only once. Each line that parses as
     * an integer equal to the game id sets the result to true and stops the loop. Lines that do
     * not parse, including ones with spaces, are skipped. For example, lines "abc" and "123" with
     * game id 123 give true at the second line.
     */
    public static synchronized boolean isQqWhitelisted() {
        if (null == qqWhitelisted) {
            // Set to false before reading, so any IO failure below caches false and is not retried
            // on later calls.
            qqWhitelisted = false;

            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(
                        ToastUtil.openAsset(QQ_WHITELIST_PATH)));
                for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                    try {
                        if (Integer.valueOf(line) == SdkGlobals.gameParams.getGameId()) {
                            qqWhitelisted = true;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != bufferedReader) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return qqWhitelisted;
    }


    /**
     * Sends with type 303; an error for this type leads to manual login.
     */
    private static void loginTaobao(final AliyunRequest uData) {
        AccountWidgetRegistry.clear();
        SdkViewCtrl.getInstance().closeAllViews();//这里先关闭所有View
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        uData.setRequestType(303);
        uData.setAccountType(0);

        LoginRequestHelper.send(uData, widgetListener);
    }

    /**
     * Copies the server-open and alpha-test flags from the response into SdkGlobals before
     * branching on them.
     */
    private static void handleLoginResult(final HttpResponse response, AliyunRequest requestData) {
        SdkGlobals.isServerOpen = response.isServerOpen();
        SdkGlobals.isAlphaTest = response.isAlphaTest();
        // isAlphaTest wins over isServerOpen when both are set.
        if (SdkGlobals.isAlphaTest) {
            LoginManager.onAlphaTest();
        } else if (SdkGlobals.isServerOpen) {
            // Result 0 with the server message is sent before -600, and flush comes after both.
            // The log config, the stored native page info and the session flag are reset only
            // after that.
            LoginNotifier.notifyResult(0, response.getMessage());
            LoginNotifier.notifyResult(-600, "登录退出");
            LoginNotifier.flush();

            LogConfig.reset();
            CommonService.currentNativeSourcePageInfo = null; //登陆退出时，清空之前的信息
            SdkGlobals.sessionActive = false;
        } else {
            LoginManager.onServerClosed();
        }
    }

    /**
     * Prefixes the generic message with a source name for "qq", "alipay" and "taobao". Any other
     * source, 4399 included, gets the bare message.
     */
    private static void showLoginUnavailable() {
        String source = currentInfo.getName();
        String message = "登录暂时不可用";
        if ("qq".equals(source)) {
            message = "QQ" + message;
        } else if ("alipay".equals(source)) {
            message = "支付宝" + message;
        } else if ("taobao".equals(source)) {
            message = "淘宝" + message;
        }

        ToastUtil.show(message);
    }

    /**
     * Works only when SdkGlobals.loginWidgetEnabled is set. Otherwise it just logs, leaving the
     * views that onSuccess closed and no result handled.
     */
    private static void enterInitLoginInfoWidget(final HttpResponse loginResponse, AliyunRequest requestData) {
        if (SdkGlobals.loginWidgetEnabled) {
            QqInitWidget.setResponse(loginResponse);
            QqInitWidget.saveRequest(requestData);
            // On success, handleLoginResult gets the original login response rather than the one
            // the widget returns, together with the widget's request. On error, only the fail
            // event is recorded.
            QqInitWidget.setListener(new LoginResultListener() {//接收初始化密码控件的登录受理
                @Override
                public void onSuccess(HttpResponse response, AliyunRequest requestData) {
                    AccountWidgetRegistry.clear();
                    handleLoginResult(loginResponse, requestData);
                }

                @Override
                public void onError(HttpResponse response, AliyunRequest requestData) {
                    EventSubmitStore.getInstance().submit(StatEvents.c_login_fail);
                }
            });

            SdkLogger.info(TAG, "enterInitLoginInfoWidget", "登录进入“简版”初始化UC用户名及密码的界面");
            // The bundle is shown once an activity is ready. setShowing(false) is called just
            // before show, and SdkViewCtrl reads the bundle's keys.
            SdkViewCtrl.getInstance().runWhenActivityReady(new Callback<Activity>() {
                @Override
                public void callback(Integer code, Activity o) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "core");
                    bundle.putInt("activity_work_type", 5);
                    bundle.putInt("login_view_type", 8);

                    AccountWidgetRegistry.setShowing(false);
                    SdkViewCtrl.getInstance().show(bundle);
                }
            });
        } else {
            SdkLogger.error(TAG, "enterInitLoginInfoWidget", "当前为非登录控件登录状态，不能进入初始化用户名及密码的页面");
        }
    }
}
