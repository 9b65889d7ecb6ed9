/*
 * Controls the UC account login panel: it builds the layout config, fills the account and password
 * fields from saved records, checks the input and sends the login request, going through a captcha
 * dialog or a password-update page when needed. Layout configs start from the base JSON file or
 * from built-in defaults, then a variant file is layered on top, chosen by widget type 61, 62 or
 * any other. Parsed JSON is cached in static fields shared by all instances. The useSavedPassword
 * flag is shared across the class: it decides where setInputText stores a password, what
 * getPassword returns, the length rule and the request encryption type, so it must be set before
 * setInputText. View updates are posted to handler, while getAccountName and getPassword read the
 * views directly; clicks on register, phone and third-party entries hide this panel and open other
 * widgets from AccountWidgetRegistry by type number.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

import android.app.Activity;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.PasswordUpdateConfig;
import cn.uc.gamesdk.core.account.captcha.CaptchaHelper;
import cn.uc.gamesdk.core.account.phonelogin.PhoneQuickLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyConfig;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ThirdPartyInfo;
import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.AccountInputHelper;
import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.bridge.service.CommonService;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.stat.event.EventSubmitStore;
import cn.uc.gamesdk.core.stat.event.StatEvents;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.core.verify.LoginErrorHandler;
import cn.uc.gamesdk.core.event.LoginType;
import cn.uc.gamesdk.core.widget.config.BaseConfig;
import cn.uc.gamesdk.core.widget.config.ButtonConfig;
import cn.uc.gamesdk.core.widget.config.TextConfig;
import cn.uc.gamesdk.core.widget.view.InputField;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.LogConfig;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.util.PackageUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * UC账号登录界面控制器.
 */
public class UCLoginLayoutCtrl extends AccountWidget {
    private static final String LOG_TAG = "UCLoginlayoutCtrl";
    /**
     * Four JSON layout files, all read through loadJsonConfig. loadConfig reads this base file,
     * and each layout variant layers one of the other three over the result.
     */
    private static final String UC_LOGIN_CONFIG_PATH = "conf/widgetconf/ucLogin.json";
    private static final String UC_HISTORY_LOGIN_CONFIG_PATH = "conf/widgetconf/ucHistoryLogin.json";
    private static final String UC_ONEKEY_LOGIN_CONFIG_PATH = "conf/widgetconf/ucOnekeyLogin.json";
    private static final String UC_QUICK_LOGIN_CONFIG_PATH = "conf/widgetconf/ucQuickLogin.json";
    /**
     * Parsed JSON per config file, static so every instance shares one parse. A null cache means
     * the file was either not yet loaded or the load returned null. In both cases the next build
     * calls loadJsonConfig again, so a missing file is retried on every layout creation.
     */
    private static JSONObject loginConfigCache = null;
    private static JSONObject historyConfigCache = null;
    private static JSONObject onekeyConfigCache = null;
    private static JSONObject quickConfigCache = null;
    // 是否使用已保存的密码登录
    private boolean useSavedPassword = true;
    /**
     * Last account name written by setAccountName or read back by getAccountName. getAccountName
     * overwrites it with the trimmed view text on each call, so the view text is what a login
     * actually uses.
     */
    private String accountName = "";
    // 使用已保存的密码登录时的密码
    private String savedPassword = "";
    // 当前输入的账号最后登录时间
    private long lastLoginTime = 0L;
    /**
     * Typed password, used when useSavedPassword is false. getPassword refreshes it from the view,
     * and setInputText writes it only outside saved-password mode.
     */
    private String passwordInput = "";
    protected static final int MODE_PRIMARY = 1;
    protected static final int MODE_SECONDARY = 2;

    public UCLoginLayoutCtrl(Activity activity, Callback<Activity> callback) {
        super(activity, callback);
    }

    /**
     * 手机号登录点击事件.
     */
    private View.OnClickListener phoneLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records the click, hides this panel and shows a loading dialog. The dialog is
            // dismissed at the top of onResult whatever the outcome.
            ErrorReporter.recordClick("st_login_account_uc_ns_upsms_c");
            hideWidget();
            LoadingDialog.show(activity, AccountWidgetRegistry.getString("checking_tel"));
            // onResult sorts the response into success or failure. A null response, a failed
            // response, or a successful one whose code is not 1 all count as failure; only a
            // successful response with code 1 goes on to finish the login.
            Callback<HttpResponse> phoneLoginStateListener = new Callback<HttpResponse>() {
                public void onResult(Integer resultCode, HttpResponse result) {
                    final int HANDLE_SUCCESS = 1;
                    final int HANDLE_FAILED = 2;
                    int responeStatus = HANDLE_SUCCESS;
                    SdkGlobals.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                        }
                    });
                    String message = "";
                    int code = -1;
                    // For a successful response with a code other than 1, message stays empty and
                    // code stays -1, so the tips text below carries no server detail.
                    if (result != null) {
                        if (result.isSuccess()) {
                            switch (result.getCode()) {
                                case 1:
                                    responeStatus = HANDLE_SUCCESS;
                                    break;
                                default:
                                    responeStatus = HANDLE_FAILED;
                                    break;
                            }
                        } else {
                            responeStatus = HANDLE_FAILED;
                            message = result.getMessage();
                            code = result.getCode();
                        }
                    } else {
                        responeStatus = HANDLE_FAILED;
                        message = AccountWidgetRegistry.getString("phone_default_err");
                    }
                    // result is non-null in the success case, because a null result always falls
                    // into the failure branch above.
                    switch (responeStatus) {
                        case HANDLE_SUCCESS:
                            switch (result.getCode()) {
                                case 1:
                                    handler.sendEmptyMessage(2);
                                    // Both branches hide the panel through handleLoginResponse.
                                    // With SMS login supported and password update not disabled,
                                    // decidePasswordUpdate chooses whether applyLoginResult runs
                                    // now or after the password-update page. Otherwise the result
                                    // is applied at once and the registry is cleared.
                                    if (SdkGlobals.smsLoginSupported && !PasswordUpdateConfig.isDisabled()) {
                                        handleLoginResponse(new AliyunRequest());
                                        decidePasswordUpdate(result, new AliyunRequest());
                                    } else {
                                        applyLoginResult(result);
                                        handleLoginResponse(new AliyunRequest());
                                        AccountWidgetRegistry.clear();
                                    }
                                    break;
                                default:
                                    ToastUtil.show(result.getMessage());
                                    break;
                            }
                            break;
                        case HANDLE_FAILED:
                        default:
                            // On failure the view is reset. If this panel still has a widget, the
                            // register page (registry type 105) opens with tips built from the
                            // message and code, and receives refreshCallback so that leaving it
                            // resets this panel.
                            resetView();
                            // Example: a failed response with message "busy" and code 7 gives
                            // "busy," then the error_tips_to_register string then "(7)". A null
                            // response uses the phone_default_err string with code -1.
                            final String tips = String.format("%s," + AccountWidgetRegistry.getString("error_tips_to_register") + "(%d)", message, code);
                            if (widget != null) {
                                hideWidget();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Looked up later on handler, after hideWidget. If the
                                        // registry returns something that is not a
                                        // BaseRegisterCtrl, no page is shown and this panel stays
                                        // hidden.
                                        AccountWidget widget = AccountWidgetRegistry.getWidget(105, activity);
                                        if (widget != null
                                                && widget instanceof BaseRegisterCtrl) {
                                            BaseRegisterCtrl regCtrl = ((BaseRegisterCtrl) widget);
                                            regCtrl.setCallback(refreshCallback);
                                            regCtrl.show();
                                            if (regCtrl.getTipsWidget() != null) {
                                                regCtrl.getTipsWidget().setTips(tips);
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                    }
                }

                @Override
                public void callback(final Integer resultCode, final HttpResponse result) {
                    // the result comes on the quick-login thread; the views change on the main thread
                    handler.post(new Runnable() {
                        public void run() {
                            onResult(resultCode, result);
                        }
                    });
                }
            };
            PhoneQuickLoginCtrl.startQuickLogin(phoneLoginStateListener);
        }
    };

    /**
     * 账号登录点击事件.
     */
    protected View.OnClickListener accountLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Records the click for the current widget type, then calls startLogin with account
            // type 0, which sends no result callback.
            reportLoginClick();
            startLogin(0);
        }
    };

    /**
     * 账号注册点击事件.
     */
    private View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view is made unclickable for the length of this handler and clickable again at
            // its end. Everything in between runs synchronously except the posted refresh, so this
            // only blocks re-entry during the call. With no widget, only the logging runs.
            reportRegisterClick();
            ErrorReporter.report("LW_TO_REGISTER_LAYOUT_B");
            view.setClickable(false);
            SdkLogger.stat("lw.uc.register.page.b", "", "");
            if (widget != null) {
                hideWidget();
                AccountWidget widget;
                // Register target: registry type 106 when the app package is installed and phone
                // login is enabled, otherwise type 4. refresh is posted, so it runs after show has
                // returned.
                if (PackageUtil.isInstalled(SdkGlobals.appPackage) && PhoneQuickLoginCtrl.phoneLoginEnabled) {
                    widget = AccountWidgetRegistry.getWidget(106, activity);
                } else {
                    widget = AccountWidgetRegistry.getWidget(4, activity);
                }
                if (widget instanceof BaseRegisterCtrl) {
                    final BaseRegisterCtrl regCtrl = ((BaseRegisterCtrl) widget);
                    regCtrl.setCallback(refreshCallback);
                    regCtrl.show();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            regCtrl.refresh();
                        }
                    });
                }
            }
            view.setClickable(true);
        }
    };

    /**
     * 重置登录界面的回调.
     */
    protected Callback<Object> refreshCallback = new Callback<Object>() {

        @Override
        public void callback(Integer resultCode, Object result) {
            // Both arguments are ignored, so any result from the register or password pages simply
            // resets this login view.
            resetView();
        }
    };

    /**
     * 忘记密码点击事件.
     */
    protected View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click is recorded only for widget types 60, 61 and 62. The flag and action are
            // set for every type.
            reportForgetPasswordClick();
            // Flags the click; logAction opens the forget-password page.
            SdkGlobals.forgetPasswordClicked = true;
            LoginEventLogger.logAction("", "forget_pwd");// 忘记密码-forget_pwd
        }
    };

    /**
     * Types 60 and 62 record the same key. Every other type, 61 included, records nothing.
     */
    private void reportRegisterClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_reg_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_reg_c");
                break;
            default:
                break;
        }
    }

    /**
     * Types 60, 61 and 62 all record the same key. Other types, such as 300, record nothing.
     */
    private void reportForgetPasswordClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_forgetpasswd_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_forgetpasswd_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_forgetpasswd_c");
                break;
            default:
                break;
        }
    }

    /**
     * Listener handed to PasswordUpdateWidget. onSuccess applies the login response captured here,
     * not the result passed in, so login state comes from the original login. onError does
     * nothing, so after a failed update this path never applies the login result.
     */
    private LoginResultListener createLoginCompleteListener(final HttpResponse response) {
        return new LoginResultListener() {
            @Override
            public void onSuccess(HttpResponse result, AliyunRequest aliyunRequest) {
                applyLoginResult(response);
            }

            @Override
            public void onError(HttpResponse result, AliyunRequest aliyunRequest) {
            }
        };
    }

    /**
     * Called from initView for types 60 to 62 and from input helper event 4. A non-empty
     * SdkGlobals.lastAccount takes priority: its name is shown with an empty password and saved
     * mode off, and lastLoginTime is left as it was. Otherwise the first history record is used,
     * with saved mode on only when it holds a password. With no history, every field is cleared.
     */
    private void loadSavedAccount() {
        ArrayList<AccountRecord> accountRecords = ConfigManager.getUcidHistoryTable().getAll();
        if (StringUtil.isNotEmpty(SdkGlobals.lastAccount)) {
            setAccountName(SdkGlobals.lastAccount);
            setUseSavedPassword(false);
            setInputText("");
        } else if (accountRecords != null && accountRecords.size() > 0) {
            AccountRecord lastAccount = accountRecords.get(0);
            if (lastAccount != null) {
                if (TextUtils.isEmpty(lastAccount.getPassword())) {
                    setUseSavedPassword(false);
                } else {
                    setUseSavedPassword(true);
                }
                setAccountName(lastAccount.getAccount());
                setInputText(lastAccount.getPassword());
                setLastLoginTime(lastAccount.getLastLoginTime());
                LoginManager.updateAlphaAccount(lastAccount.getAccount());
            }
        } else {
            setUseSavedPassword(false);
            setAccountName("");
            setInputText("");
            setLastLoginTime(0L);

        }
        // The dropdown button counts history records only. With two or more it is shown, even in
        // the lastAccount branch; with one or none it is hidden. The cast requires widget to be a
        // LoginLayout.
        LoginLayout layout = (LoginLayout) widget;
        if (accountRecords != null && accountRecords.size() > 1) {
            layout.getAccountInputView().showButton();
        } else {
            layout.getAccountInputView().hideButton();
        }
    }

    /**
     * Chooses a forced update, a reminded update, or finishing the login, based on the stored
     * login count. Example with force 10 and remind 5: count 12 forces, count 7 reminds, and count
     * 3 applies the result, hides the panel and clears the registry. Because force is tested
     * first, a count at or above both thresholds always forces.
     */
    private void decidePasswordUpdate(final HttpResponse response, final AliyunRequest aliyunRequest) {
        SdkLogger.debug(LOG_TAG, "decisionsPasswordUpdate", String.format("LoginCount=%d,Remind=%d,Force=%d", SdkPrefs.getLoginCount(), PasswordUpdateConfig.getRemindCount(), PasswordUpdateConfig.getForceCount()));
        if (SdkPrefs.getLoginCount() >= PasswordUpdateConfig.getForceCount()) {
            PasswordUpdateWidget.setForce(true);
            jumpToPasswordUpdate(response);
        } else if (SdkPrefs.getLoginCount() >= PasswordUpdateConfig.getRemindCount()) {
            PasswordUpdateWidget.setForce(false);
            jumpToPasswordUpdate(response);
        } else {
            applyLoginResult(response);
            handleLoginResponse(aliyunRequest);
            AccountWidgetRegistry.clear();
        }
    }

    /**
     * Posted to handler: fetches registry type 7 and, if it is a PasswordUpdateWidget, sets the
     * completion listener on the class before showing it. The login result then waits on that
     * listener, and AccountWidgetRegistry.clear is not called on this path.
     */
    private void jumpToPasswordUpdate(final HttpResponse response) {
        SdkLogger.debug(LOG_TAG, "jumpToPasswordUpdate", "");
        ErrorReporter.report("LW_CHANGEPASSWORD_CALL");
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountWidget widget = AccountWidgetRegistry.getWidget(7, activity);
                if (widget != null
                        && widget instanceof PasswordUpdateWidget) {
                    PasswordUpdateWidget w = ((PasswordUpdateWidget) widget);
                    PasswordUpdateWidget.setListener(createLoginCompleteListener(response));
                    w.show();
                }
            }
        });
    }

    /**
     * Type 61 records the ns key, types 60 and 62 the old key, and other types nothing.
     */
    private void reportMobileLoginClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_mobilelogin_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_ns_mobilelogin_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_mobilelogin_c");
                break;
            default:
                break;
        }
    }

    /**
     * Same type mapping as reportMobileLoginClick, with the QQ keys.
     */
    private void reportQqLoginClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_qqlogin_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_ns_qqlogin_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_qqlogin_c");
                break;
            default:
                break;
        }
    }

    /**
     * Same type mapping as reportMobileLoginClick, with the alipay keys.
     */
    private void reportAlipayLoginClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_zfblogin_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_ns_zfblogin_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_zfblogin_c");
                break;
            default:
                break;
        }
    }

    /**
     * Same type mapping as reportMobileLoginClick, with the taobao keys.
     */
    private void reportTaobaoLoginClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_tblogin_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_ns_tblogin_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_tblogin_c");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the account dropdown helper for this widget and login type. Its callback reports by
     * event number and keeps this panel's fields in step.
     */
    private AccountInputHelper createAccountInputHelper() {
        AccountInputHelper inputHelper = new AccountInputHelper(activity, getWidgetType(), getLoginType(),
                new WidgetCallback<Integer>() {
                    @Override
                    public void onEvent(Integer event, Object data) {
                        switch (event) {
                            // Event 1 carries an AccountRecord or a UcidRecord. Any other data,
                            // null included, clears the name and password and sets the time to 0.
                            // Saved mode follows whether the record has a password, and is set
                            // before setInputText so a stored password lands in savedPassword.
                            case 1: {
                                final String accountName;
                                final String password;
                                final long lastLoginTime;
                                if (data instanceof AccountRecord) {
                                    AccountRecord account = (AccountRecord) data;
                                    accountName = account.getAccount();
                                    password = account.getPassword();
                                    lastLoginTime = account.getLastLoginTime();
                                } else if (data instanceof UcidRecord) {
                                    UcidRecord account = (UcidRecord) data;
                                    accountName = account.getAccount();
                                    password = account.getPassword();
                                    lastLoginTime = account.getLastLoginTime();
                                } else {
                                    accountName = "";
                                    password = "";
                                    lastLoginTime = 0;
                                }
                                if (TextUtils.isEmpty(password)) {
                                    setUseSavedPassword(false);
                                } else {
                                    setUseSavedPassword(true);
                                }
                                setAccountName(accountName);
                                setInputText(password);
                                setLastLoginTime(lastLoginTime);
                                break;
                            }
                            // Event 2 carries a count as an Integer. At one or fewer the dropdown
                            // is closed; larger counts change nothing.
                            case 2: {
                                int count = (Integer) data;
                                if (count <= 1 && widget instanceof LoginLayout) {
                                    LoginLayout layout = (LoginLayout) widget;
                                    layout.hideDropDown();
                                }
                                break;
                            }
                            // Event 3 clears the remembered last account both in SdkGlobals and in
                            // SdkPrefs, so loadSavedAccount falls back to history afterwards, then
                            // empties every field.
                            case 3: {
                                SdkGlobals.lastAccount = "";
                                SdkPrefs.setLastAccount("");
                                setUseSavedPassword(false);
                                setAccountName("");
                                setInputText("");
                                setLastLoginTime(0L);
                                break;
                            }
                            // Event 4 carries an account name. Only when it equals the trimmed
                            // name now in the field are the fields reloaded through
                            // loadSavedAccount; other names leave the input alone.
                            case 4: {
                                if (data != null && data instanceof String) {
                                    if (((String) data).equals(getAccountName())) {
                                        loadSavedAccount();
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        return inputHelper;
    }

    /**
     * Types 60 and 62 record the old key, type 61 the ns key, and other types nothing.
     */
    private void reportLoginClick() {
        int widgetType = getWidgetType();
        switch (widgetType) {
            case 60:
                ErrorReporter.recordClick("st_login_account_uc_old_login_c");
                break;
            case 61:
                ErrorReporter.recordClick("st_login_account_uc_ns_login_c");
                break;
            case 62:
                ErrorReporter.recordClick("st_login_account_uc_old_login_c");
                break;
            default:
                break;
        }
    }

    /**
     * Type 61 builds the one-key variant and puts the phone quick-login click on the login slot.
     * Type 62 builds the quick variant and puts the register click on that same slot. Every other
     * type builds the history variant, with the register click on its own register slot. All three
     * share the account login and forget-password listeners.
     */
    @Override
    public LoginWidget createLayout(int type) {
        LoginLayout layout = null;
        switch (type) {
            case 61: {
                UCLoginLayoutConfig config = createOneKeyLoginConfig();
                layout = new LoginLayout(activity, type, config);
                layout.setLoginListener(phoneLoginClickListener);
                layout.setLoginButtonListener(accountLoginClickListener);
                layout.setForgetPasswordListener(forgetPasswordClickListener);
                break;
            }
            case 62: {
                UCLoginLayoutConfig config = createQuickLoginConfig();
                layout = new LoginLayout(activity, type, config);
                layout.setLoginListener(registerClickListener);
                layout.setLoginButtonListener(accountLoginClickListener);
                layout.setForgetPasswordListener(forgetPasswordClickListener);
                break;
            }
            default: {
                UCLoginLayoutConfig config = createHistoryLoginConfig();
                layout = new LoginLayout(activity, type, config);
                layout.setRegisterListener(registerClickListener);
                layout.setLoginButtonListener(accountLoginClickListener);
                layout.setForgetPasswordListener(forgetPasswordClickListener);
                break;
            }
        }
        return layout;
    }

    /**
     * UC账号登录.
     */
    protected void performLogin(final int loginType, final Callback<HttpResponse> resultCallback) {
        // Runs only when widget is a LoginLayout; otherwise nothing happens and resultCallback is
        // never called. The password length is checked before the username, and && stops at the
        // first failure, so the user sees at most one toast.
        if (widget instanceof LoginLayout) {
            // Name, password and last login time are read once here and captured by both listeners
            // below, so later edits to the fields do not change this attempt.
            final String account = getAccountName();
            final String password = getPassword();
            final long lastLoginTime = getLastLoginTime();
            if (checkPasswordLength(password) && validateUsername(account)) {
                // For an expired saved login no request is sent: the password is emptied and focus
                // moves to that field. setInputText here still writes savedPassword, because the
                // flag is only cleared later by the focus listener.
                if (checkAccountExpired(lastLoginTime, account)) {
                    setInputText("");
                    focusPasswordField();
                } else {
                    // Message 1 is sent before any request, and each completion path sends message
                    // 2. The captcha path sends 2 before showing the captcha and sends 1 again
                    // when the captcha succeeds.
                    handler.sendEmptyMessage(1);
                    final LoginResultListener resultListener = new LoginResultListener() {

                        @Override
                        public void onSuccess(HttpResponse response, AliyunRequest request) {
                            // Only code 1 completes the login; any other code shows the server
                            // message and leaves the panel up. resultCallback is called with 1 for
                            // every response reaching onSuccess, whatever its code.
                            switch (response.getCode()) {
                                case 1:
                                    handler.sendEmptyMessage(2);
                                    // Same completion split as the phone quick-login path. In the
                                    // update-capable branch the panel is hidden before
                                    // decidePasswordUpdate, while in the other branch the result
                                    // is applied before hiding.
                                    if (SdkGlobals.smsLoginSupported && !PasswordUpdateConfig.isDisabled()) {
                                        handleLoginResponse(request);
                                        decidePasswordUpdate(response, request);
                                    } else {
                                        applyLoginResult(response);
                                        handleLoginResponse(request);
                                        AccountWidgetRegistry.clear();
                                    }
                                    break;
                                default:
                                    ToastUtil.show(response.getMessage());
                                    break;
                            }
                            if (resultCallback != null) {
                                resultCallback.callback(1, response);
                            }
                        }

                        @Override
                        public void onError(final HttpResponse response, final AliyunRequest request) {
                            // Every error submits the fail stat event and sends message 2 at once.
                            // The captcha handling and the toast run later on handler, while
                            // resultCallback gets -1 right away, before that posted work.
                            EventSubmitStore.getInstance().submit(StatEvents.c_login_fail);
                            SdkLogger.debug(LOG_TAG, "ucLogin", "登录调用失败, onError，response = " + response.toLogString());
                            handler.sendEmptyMessage(2);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 收到服务器返回的错误后，解决验证码，清除用户输入
                                    if (StringUtil.isNotEmpty(request.getCaptcha())) {
                                        // Only for a request that carried a captcha: codes 12, 13,
                                        // -3 and -5 keep the LoginErrorHandler state, and 12 also
                                        // marks the account with null. Any other code clears that
                                        // state and resets the view.
                                        if (response.getCode() == 12
                                                || response.getCode() == 13
                                                || response.getCode() == -3
                                                || response.getCode() == -5) {
                                            if (response.getCode() == 12) {
                                                LoginErrorHandler.markAccount(account, null);
                                            }
                                        } else {
                                            LoginErrorHandler.clear();
                                            resetView();
                                        }
                                    }
                                    // Code 101 switches to typed-password mode before clearing, so
                                    // the empty text goes to passwordInput. Codes 13 and 12 get
                                    // fixed messages, and anything else shows the server message.
                                    if (response.getCode() == 101) {
                                        setUseSavedPassword(false);
                                        setInputText("");
                                        ToastUtil.show("密码错误，请重新输入");
                                    } else if (response.getCode() == 13) {
                                        ToastUtil.show("网络无响应，请重试！");
                                    } else if (response.getCode() == 12) {
                                        ToastUtil.show("验证码输入错误！");
                                    } else {
                                        ToastUtil.show(response != null ? response.getMessage() : "登录失败");
                                    }
                                }
                            });
                            if (resultCallback != null) {
                                resultCallback.callback(-1, response);
                            }
                        }
                    };
                    // Captcha result: code 1 carries the token and sends the same request as the
                    // direct path with the token attached. Code 2 resets the view. Other codes do
                    // nothing, so the panel stays hidden from the earlier hideWidget.
                    Callback<String> captchaCallback = new Callback<String>() {

                        public void onCaptcha(Integer captchaResultCode, String token) {
                            switch (captchaResultCode) {
                                case 1:
                                    handler.sendEmptyMessage(1);
                                    AliyunRequest request = new AliyunRequest();
                                    request.setAccount(account);
                                    request.setAccountType(loginType);
                                    request.setPassword(password);
                                    request.setSavePassword(true);
                                    request.setCaptcha(token);
                                    // useSavedPassword is read when the captcha completes, not when
                                    // the login started.
                                    if (useSavedPassword) {
                                        request.setEncryptType(1);
                                    } else {
                                        request.setEncryptType(0);
                                    }
                                    LoginRequestHelper.send(request, resultListener);
                                    break;
                                case 2:
                                    resetView();
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void callback(Integer resultCode, String result) {
                            onCaptcha(resultCode, result);
                        }
                    };
                    // LoginManager decides per account, before sending, whether a captcha is
                    // needed. When one is, the panel is hidden and the captcha dialog runs with
                    // this screen's login event.
                    if (LoginManager.isNeedCaptcha(account)) {
                        handler.sendEmptyMessage(2);
                        hideWidget();
                        CaptchaHelper.show(getLoginEvent(), activity, account, captchaCallback);
                    } else {
                        // Direct path with no captcha: the request is built field by field like
                        // the captcha path, and the encryption type is read from useSavedPassword
                        // at this moment.
                        AliyunRequest request = new AliyunRequest();
                        request.setAccount(account);
                        request.setAccountType(loginType);
                        request.setPassword(password);
                        request.setSavePassword(true);
                        request.setCaptcha(null);
                        if (useSavedPassword) {
                            request.setEncryptType(1);
                        } else {
                            request.setEncryptType(0);
                        }
                        LoginRequestHelper.send(request, resultListener);
                    }
                }
            }
        }
    }

    /**
     * Read back through getLastLoginTime by performLogin and passed to checkAccountExpired, which
     * only uses it in saved-password mode.
     */
    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /**
     * Clears the LoginErrorHandler state only for a request that carried a captcha, then always
     * hides the panel. The phone path passes a fresh AliyunRequest; performLogin passes the
     * request it sent.
     */
    protected void handleLoginResponse(AliyunRequest request) {
        // 清除登录标记
        if (StringUtil.isNotEmpty(request.getCaptcha())) {
            LoginErrorHandler.clear();
        }
        hideWidget();
    }

    /**
     * Must be set before setInputText, because it decides which of savedPassword and passwordInput
     * receives the text. It also picks the password length rule and the request encryption type.
     */
    public void setUseSavedPassword(boolean useSavedPassword) {
        this.useSavedPassword = useSavedPassword;
    }

    /**
     * Expiry is checked and reported only in saved-password mode. In typed mode this returns false
     * and, when the name equals SdkGlobals.rememberedAccount, also clears
     * SdkGlobals.rememberedFlag.
     */
    protected boolean checkAccountExpired(long time, String username) {
        boolean result = false;
        if (useSavedPassword) {
            result = LoginManager.isLoginStateInvalid(time, username);
            if (result) {
                ToastUtil.show("账号登录信息已过期，请重新输入密码");
            }
        } else {
            if (username.equals(SdkGlobals.rememberedAccount)) {
                SdkGlobals.rememberedFlag = false;
            }
        }
        return result;
    }

    /**
     * Entry point for account login with no result callback attached; callers choose the account
     * type.
     */
    protected void startLogin(int loginType) {
        performLogin(loginType, null);
    }

    /**
     * isServerOpen and isAlphaTest are stored first. Alpha test takes precedence: when it is set,
     * onAlphaTest runs even if the server is closed, and only a non-alpha open server reaches the
     * notifier block.
     */
    protected void applyLoginResult(HttpResponse result) {
        // 登录成功后的逻辑
        SdkGlobals.isServerOpen = result.isServerOpen();
        SdkGlobals.isAlphaTest = result.isAlphaTest();
        if (SdkGlobals.isAlphaTest) {
            LoginManager.onAlphaTest();
        } else {
            if (!SdkGlobals.isServerOpen) {
                LoginManager.onServerClosed();
            } else {
                // The success (0) and then -600 are reported, then the log config and the native
                // source state are reset.
                LoginNotifier.notifyResult(0, result.getMessage());
                LoginNotifier.notifyResult(-600, "登录退出");
                LoginNotifier.flush();
                LogConfig.reset();
                CommonService.currentNativeSourcePageInfo = null;
                SdkGlobals.nativeSourceActive = false;
            }
        }
    }

    /**
     * Refreshes the layout state before super.show so the panel appears current, then logs a page
     * view. Returns true whatever super.show does. synchronized serializes show calls on one
     * instance.
     */
    @Override
    public synchronized boolean show() {
        if (widget instanceof LoginLayout) {
            LoginLayout layout = (LoginLayout) widget;
            layout.refreshState();
        }
        SdkLogger.stat("lw.uc.login.pv", "", "");

        super.show();
        return true;
    }

    /**
     * Examples: typed "abc12" (5 characters) fails, and typed 21 characters fails; in saved mode a
     * 40-character stored value passes. An empty password fails in both modes. The toast quotes
     * the typed range in both modes.
     */
    protected boolean checkPasswordLength(String password) {
        boolean result = false;
        // A typed password takes 6 to 20 characters. A saved password is the stored encrypted one,
        // so only its lower bound is checked. '.' does not match line terminators.
        Pattern pattern = Pattern.compile(useSavedPassword ? "^.{6,}$" : "^.{6,20}$");
        Matcher matcher = pattern.matcher(password);
        if (!matcher.find()) {
            ToastUtil.show("密码要求6~20位之间");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * After super.initView, the password field and account dropdown are wired only when widget is
     * a LoginLayout. The fields are then filled by type, and focus goes to the account field. For
     * any other widget this returns unchanged.
     */
    @Override
    public AccountWidget initView(int type) {
        SdkLogger.debug(LOG_TAG, "initView", "type：" + type);
        super.initView(type);
        if (widget instanceof LoginLayout) {
            // One helper per initView call, captured by the right-button listener. Its dialogShown
            // flag stops a second dropdown from opening while one is showing.
            final AccountInputHelper inputHelper = createAccountInputHelper();
            final LoginLayout loginLayout = (LoginLayout) widget;
            loginLayout.setInputRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputHelper.dialogShown) {
                        SdkLogger.debug(LOG_TAG, "setInputRightButtonListener", "对话框已显示！");
                    } else if (widget instanceof LoginLayout) {
                        String username = ((LoginLayout) widget).getAccountText();
                        inputHelper.showDropdown(username);
                    }
                }
            });
            // Tapping the password field in saved mode dispatches a synthetic DEL key-down.
            // View.dispatchKeyEvent passes it to the OnKeyListener set below, which leaves saved
            // mode and clears the field, so a saved password is replaced rather than edited.
            loginLayout.getPasswordInputView().getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (useSavedPassword) {
                        v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL, 0));
                    }
                }
            });
            loginLayout.getPasswordInputView().getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The same switch happens when the field gains focus, so moving into the field
                    // by any means also drops the saved password. After an expired saved login,
                    // performLogin clears the input and calls focusPasswordField, and the focus
                    // change lands here.
                    if (hasFocus && useSavedPassword) {
                        v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL, 0));
                    }
                }
            });
            // Only first key-down events are handled, so a held key acts once. The listener
            // returns false, so the EditText still processes every key itself; the field clear
            // from setInputText is posted and lands after the EditText's own DEL handling.
            loginLayout.getPasswordInputView().getEditText().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getRepeatCount() == 0) {
                            switch (event.getKeyCode()) {
                                case KeyEvent.KEYCODE_BACK:
                                    break;
                                case KeyEvent.KEYCODE_DEL:
                                    // Saved-password mode is left before clearing, so the empty
                                    // text goes to passwordInput and savedPassword keeps its old
                                    // value unused.
                                    if (useSavedPassword) {
                                        setUseSavedPassword(false);
                                        setInputText("");
                                    }
                                    break;
                                // Enter submits by clicking the layout's submit button.
                                case KeyEvent.KEYCODE_ENTER:
                                    loginLayout.getSubmitButton().performClick();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    return false;
                }
            });
            // Types 60 to 62 fill from SdkGlobals.lastAccount or the UCID history. Type 300 fills
            // from the UcidRecord rows for getLoginType, with no lastAccount shortcut. Other types
            // leave the fields as they are.
            switch (type) {
                case 60:
                case 61:
                case 62: {
                    loadSavedAccount();
                    break;
                }
                case 300: {
                    ArrayList<UcidRecord> ucidRecords = ConfigManager.getUcidRecordTable().listByLoginType(getLoginType());
                    if (ucidRecords != null && ucidRecords.size() > 0) {
                        UcidRecord lastAccount = ucidRecords.get(0);
                        if (lastAccount != null) {
                            if (TextUtils.isEmpty(lastAccount.getPassword())) {
                                setUseSavedPassword(false);
                            } else {
                                setUseSavedPassword(true);
                            }
                            setAccountName(lastAccount.getAccount());
                            setInputText(lastAccount.getPassword());
                            setLastLoginTime(lastAccount.getLastLoginTime());
                            LoginManager.updateAlphaAccount(lastAccount.getAccount());
                        }
                    } else {
                        setUseSavedPassword(false);
                        setAccountName("");
                        setInputText("");
                        setLastLoginTime(0L);
                    }
                    // As in loadSavedAccount, the dropdown button appears only with two or more
                    // records.
                    if (ucidRecords != null && ucidRecords.size() > 1) {
                        loginLayout.getAccountInputView().showButton();
                    } else {
                        loginLayout.getAccountInputView().hideButton();
                    }
                    break;
                }
                default:
                    break;
            }
            loginLayout.getAccountInputView().requestFocus();
        }
        return this;
    }

    /**
     * The base config hook returns loadConfig's result: the base file or the defaults, with no
     * variant overlay and with string keys unresolved.
     */
    @Override
    protected BaseConfig createConfig() {
        return loadConfig();
    }

    /**
     * Returns 0 here. The value picks the UcidRecord rows for type 300 and is passed to
     * AccountInputHelper, so an override changes both.
     */
    protected int getLoginType() {
        return 0;
    }

    /**
     * Stores the name at once but updates the view later on handler. getAccountName reads the
     * view, so a read before the posted update runs returns the old text and overwrites this field
     * with it.
     */
    public void setAccountName(final String accountName) {
        this.accountName = accountName;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (widget != null) {
                    LoginLayout layout = (LoginLayout) widget;
                    layout.setAccountText(accountName);
                }
            }
        });
    }

    /**
     * Login event passed to CaptchaHelper; an override changes the event for the captcha dialog.
     */
    protected LoginType getLoginEvent() {
        return LoginType.Login;
    }

    /**
     * 检测用户输入的用户名是否符合规则.
     */
    protected boolean validateUsername(String username) {
        // Receives the already trimmed name from getAccountName, so only inner spaces reject: " ab
        // " passes as "ab", and "a b" fails. Only the plain space character is checked.
        boolean result = false;
        if (StringUtil.isEmpty(username)) {
            ToastUtil.show("请输入用户名");
        } else if (username.contains(" ")) {
            ToastUtil.show("用户名不能包含空格");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds a fresh config on every call from the shared base JSON, or from the hard-coded
     * defaults when the file is absent or parseJson returns null. The defaults hold string
     * resource keys, which the create*Config methods resolve. The third-party arrows and icons are
     * added in both cases.
     */
    protected UCLoginLayoutConfig loadConfig() {
        if (loginConfigCache == null) {
            loginConfigCache = loadJsonConfig(UC_LOGIN_CONFIG_PATH);
        }
        UCLoginLayoutConfig config = null;
        UCLoginLayoutConfig jsonConfig = null;
        if (loginConfigCache != null) {
            config = new UCLoginLayoutConfig();
            // Only the parseJson result is tested for null; later lines keep using config.
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(loginConfigCache, config);
        }
        if (loginConfigCache == null || jsonConfig == null) {
            config = new UCLoginLayoutConfig(-1, -1, 460, 430, "", "bg.9.png");
            config.logoImageViewConfig.bgNormalPath = "logo.png";
            config.logoImageViewConfig.height = 45;
            config.logoImageViewConfig.width = 73;
            config.logoImageViewConfig.leftMargin = 24;
            config.logoImageViewConfig.topMargin = 16;
            config.logoImageViewConfig.src = "logo.png";
            config.titleConfig.height = 45;
            config.titleConfig.width = 100;
            config.titleConfig.leftMargin = 110;
            config.titleConfig.topMargin = 16;
            config.titleConfig.textColor = "#ffffff";
            config.titleConfig.textSize = 24;
            config.titleHintsConfig.visibile = false;

            config.titleLineConfig.visibile = true;
            config.titleLineConfig.width = -1;
            config.titleLineConfig.topMargin = 72;

            config.usernameInputWidgetConf.height = 66;
            config.usernameInputWidgetConf.width = 430;
            config.usernameInputWidgetConf.topMargin = 87;
            config.usernameInputWidgetConf.leftPadding = 15;
            config.usernameInputWidgetConf.bgColor = "#ffffff";
            config.usernameInputWidgetConf.bgNormalPath = "input_bg.9.png";
            config.usernameInputWidgetConf.bgFocusPath = "input_bg.9.png";
            config.usernameInputWidgetConf.labelTextViewConfig.visibile = false;
            config.usernameInputWidgetConf.rightLabelTextViewConfig.visibile = false;
            config.usernameInputWidgetConf.inputEditTextConfig.height = 66;
            config.usernameInputWidgetConf.inputEditTextConfig.width = 430;
            config.usernameInputWidgetConf.inputEditTextConfig.leftPadding = 15;
            config.usernameInputWidgetConf.inputEditTextConfig.textColor = "#000000";
            config.usernameInputWidgetConf.inputEditTextConfig.hintTextColor = "#b5b5b5";
            config.usernameInputWidgetConf.inputEditTextConfig.textSize = 24;
            config.usernameInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";
            config.usernameInputWidgetConf.rightButtonConfig.textColor = "#000000";
            config.usernameInputWidgetConf.rightButtonConfig.bgNormalPath = "input_icon_Arrow.9.png";
            config.usernameInputWidgetConf.rightButtonConfig.bgFocusPath = "input_icon_Arrow.9.png";
            config.usernameInputWidgetConf.rightButtonConfig.width = 60;
            config.usernameInputWidgetConf.rightButtonConfig.height = 50;
            config.usernameInputWidgetConf.rightButtonConfig.text = "";
            config.usernameInputWidgetConf.rightButtonConfig.textSize = 18;
            config.usernameInputWidgetConf.rightButtonConfig.rightMargin = 7;
            config.usernameInputWidgetConf.inputEditTextConfig.inputType = InputType.TYPE_CLASS_TEXT;
            config.usernameInputWidgetConf.rightButtonConfig.visibile = true;

            config.passwordInputWidgetConf.height = 66;
            config.passwordInputWidgetConf.width = 430;
            config.passwordInputWidgetConf.topMargin = 0;
            config.passwordInputWidgetConf.bgColor = "#ffffff";
            config.passwordInputWidgetConf.bgNormalPath = "input_bg.9.png";
            config.passwordInputWidgetConf.bgFocusPath = "input_bg.9.png";
            config.passwordInputWidgetConf.leftPadding = 15;
            config.passwordInputWidgetConf.inputEditTextConfig.height = 66;
            config.passwordInputWidgetConf.inputEditTextConfig.width = 430;
            config.passwordInputWidgetConf.inputEditTextConfig.leftPadding = 15;
            config.passwordInputWidgetConf.inputEditTextConfig.textColor = "#000000";
            config.passwordInputWidgetConf.inputEditTextConfig.hintTextColor = "#b5b5b5";
            config.passwordInputWidgetConf.inputEditTextConfig.textSize = 24;
            config.passwordInputWidgetConf.inputEditTextConfig.bgColor = "#66ffffff";
            config.passwordInputWidgetConf.inputEditTextConfig.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;

            config.passwordInputWidgetConf.labelTextViewConfig.visibile = false;
            config.passwordInputWidgetConf.rightLabelTextViewConfig.visibile = false;
            config.passwordInputWidgetConf.rightButtonConfig.textColor = "#000000";
            config.passwordInputWidgetConf.rightButtonConfig.visibile = true;
            config.passwordInputWidgetConf.rightButtonConfig.bgNormalPath = "btn_white.9.png";
            config.passwordInputWidgetConf.rightButtonConfig.bgFocusPath = "btn_white_press.9.png";
            config.passwordInputWidgetConf.rightButtonConfig.width = 100;
            config.passwordInputWidgetConf.rightButtonConfig.height = 50;
            config.passwordInputWidgetConf.rightButtonConfig.textSize = 18;
            config.passwordInputWidgetConf.rightButtonConfig.rightMargin = 7;

            config.tipsConfig.height = 40;
            config.tipsConfig.width = 386;
            config.tipsConfig.leftMargin = 24;
            config.tipsConfig.topMargin = 158;
            config.tipsConfig.textColor = "#a0a0a0";
            config.tipsConfig.textSize = 18;
            config.tipsConfig.visibile = false;

            config.regButtonConfig.visibile = false;
            config.regButtonConfig.width = 430;
            config.regButtonConfig.height = 66;
            config.regButtonConfig.bgNormalPath = "btn_black.9.png";
            config.regButtonConfig.bgFocusPath = "btn_black_press.9.png";
            config.regButtonConfig.topMargin = 241;
            config.regButtonConfig.textColor = "#ffffffff";
            config.regButtonConfig.textSize = 24;
            config.regButtonConfig.rightMargin = 5;

            config.loginButtonConfig.width = 430;
            config.loginButtonConfig.height = 66;
            config.loginButtonConfig.bgNormalPath = "btn_orange.9.png";
            config.loginButtonConfig.bgFocusPath = "btn_orange_press.9.png";
            config.loginButtonConfig.topMargin = 241;
            config.loginButtonConfig.textColor = "#ffffffff";
            config.loginButtonConfig.textSize = 24;
            config.loginButtonConfig.leftMargin = 5;

            config.registerConfig.height = 40;
            config.registerConfig.width = 100;
            config.registerConfig.rightMargin = 22;
            config.registerConfig.topMargin = 328;
            config.registerConfig.textColor = "#a0a0a0";
            config.registerConfig.textPressColor = "#ffffff";
            config.registerConfig.textSize = 18;
            config.registerConfig.bgNormalPath = "roundShape";
            config.registerConfig.bgFocusPath = "roundShape";
            config.registerConfig.icon = "arrow_right.png";
            config.registerConfig.iconDirection = 2;
            config.thirdPartyConfig.width = 386;
            config.thirdPartyConfig.height = 35;
            // Centers the third-party row on the register link: (40 - 35) / 2 + 328 = 2 + 328 =
            // 330, using integer division.
            config.thirdPartyConfig.topMargin = (config.registerConfig.height - config.thirdPartyConfig.height) / 2 + config.registerConfig.topMargin;
            config.thirdPartyConfig.leftMargin = 22;
            config.thirdPartyConfig.bottomMargin = 22;
            config.thirdPartyConfig.iconWidth = 35;
            config.thirdPartyConfig.iconHeight = 35;
            config.thirdPartyConfig.iconMargin = 24;
            config.thirdPartyConfig.captionConfig.textColor = "#a0a0a0";
            config.thirdPartyConfig.captionConfig.textSize = 18;

            config.noticeConfig.width = 290;
            config.noticeConfig.height = 40;
            config.noticeConfig.topMargin = 368;
            config.noticeConfig.bottomMargin = 24;
            config.noticeConfig.leftMargin = 24;
            config.noticeConfig.text = "";
            config.noticeConfig.textColor = "#fc5402";
            config.noticeConfig.textSize = 20;

            config.titleConfig.text = "uc_login";
            config.regButtonConfig.text = "onekey_reg";
            config.loginButtonConfig.text = "login";
            config.registerConfig.text = "quick_reg";
            config.thirdPartyConfig.captionConfig.text = "other_login_types";
            config.passwordInputWidgetConf.rightButtonConfig.text = "forget_password";
            config.passwordInputWidgetConf.inputEditTextConfig.hint = "input_password";
            config.usernameInputWidgetConf.inputEditTextConfig.hint = "uc_login_hints";
            SdkLogger.debug(LOG_TAG, "initConfig", "使用默认配置");
        } else {
            SdkLogger.debug(LOG_TAG, "initConfig", "使用配置文件数据:" + UC_LOGIN_CONFIG_PATH);
        }
        config.thirdPartyConfig.addNextArrow("triangle_right.png", "triangle_right_press.png", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (widget instanceof LoginLayout) {
                    LoginLayout w = ((LoginLayout) widget);
                    w.setAccountPage(false);
                }
            }
        });
        config.thirdPartyConfig.addPrevArrow("triangle_left.png", "triangle_left_press.png", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (widget instanceof LoginLayout) {
                    LoginLayout w = ((LoginLayout) widget);
                    w.setAccountPage(true);
                }
            }
        });
        // The phone icon is active when the smsCodeSwitch switch is on or the phone account table
        // has any row. Otherwise a placeholder icon with no listener is added, so the slot exists
        // either way.
        boolean smsCodeSwitch = SwitchStore.isEnabled("smsCodeSwitch");
        SdkLogger.debug(LOG_TAG, "initConfig", "smsCodeSwitch：" + smsCodeSwitch);
        boolean hasPhoneAccounts = ConfigManager.getAccountTable().getAll().size() > 0;
        if (smsCodeSwitch || hasPhoneAccounts) {
            config.thirdPartyConfig.addIcon("phone.png", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportMobileLoginClick();
                    SdkLogger.debug(LOG_TAG, "initConfig", "Phone Icon has been clicked");
                    v.setClickable(false);
                    ConfigManager.getAccountTable().getAll();
                    int widgetType;
                    // Target page: 104 when LoginFacade reports local accounts; otherwise 100 when
                    // the app package is installed and phone login is enabled; otherwise 101.
                    // Example: no local accounts, package installed, phone login off gives 101.
                    if (LoginFacade.hasLocalAccounts()) {
                        widgetType = 104;
                    } else {
                        if (PackageUtil.isInstalled(SdkGlobals.appPackage) && PhoneQuickLoginCtrl.phoneLoginEnabled) {
                            widgetType = 100;
                        } else {
                            widgetType = 101;
                        }
                    }
                    // Only when this panel has a widget: hide it, show the target, log, refresh
                    // this layout, and record the switch from this widget type to the target. The
                    // icon is made clickable again at the end in either case.
                    if (widget != null) {
                        hideWidget();
                        AccountWidget accountWidget = AccountWidgetRegistry.getWidget(widgetType, activity);
                        accountWidget.show();
                        SdkLogger.stat("lw.mobi.login.page.b", "", "");
                        refreshLayout();
                        AccountWidgetRegistry.switchWidget(getWidgetType(), widgetType);
                    }
                    v.setClickable(true);
                }
            });
        } else {
            config.thirdPartyConfig.addIcon("phone_none.png", null);
        }
        // One icon per ThirdPartyConfig key that resolves to an enabled provider, in the key set's
        // iteration order. Keys with a null or disabled provider get no icon.
        Iterator<String> itor = ThirdPartyConfig.infoMap.keySet().iterator();
        while (itor.hasNext()) {
            String key = itor.next();
            final ThirdPartyInfo provider = ThirdPartyConfig.getInfo(key);
            if (provider != null && !provider.isDisabled()) {
                config.thirdPartyConfig.addIcon(provider.getIconPath(), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Names are compared lowercased, so "QQ" counts as qq; other names record
                        // no click.
                        if (provider.getName().toLowerCase().equals("qq")) {
                            reportQqLoginClick();
                        } else if (provider.getName().toLowerCase().equals("alipay")) {
                            reportAlipayLoginClick();
                        } else if (provider.getName().toLowerCase().equals("taobao")) {
                            reportTaobaoLoginClick();
                        }
                        SdkLogger.debug(LOG_TAG, "initConfig", provider.getName() + " Icon has been clicked");
                        if (widget != null) {
                            WidgetCallback<Integer> loginCallback = null;
                            // Only qq disables the icon, hides the panel and gets a callback.
                            // Other providers start with a null callback, and this panel stays as
                            // it is.
                            if (provider.getName().toLowerCase().equals("qq")) {
                                v.setClickable(false);
                                widget.setVisibility(View.INVISIBLE);
                                loginCallback = new WidgetCallback<Integer>() {
                                    @Override
                                    public void onEvent(Integer event, Object data) {
                                        // The icon is re-enabled on any event. Event 0 shows the
                                        // panel again and, for a QqLoginRecord, takes the nickname
                                        // as the name, or the ucid when the nickname is blank.
                                        // Event 1 hides and refreshes the panel and clears
                                        // qqLoginPending.
                                        v.setClickable(true);
                                        switch (event) {
                                            case 0:
                                                widget.setVisibility(View.VISIBLE);
                                                if (data instanceof QqLoginRecord) {
                                                    QqLoginRecord record = (QqLoginRecord) data;
                                                    String accountName = "";
                                                    if (record != null) {
                                                        accountName = record.getNickName();
                                                        if (StringUtil.isBlank(accountName)) {
                                                            accountName = "" + record.getUcid();
                                                        }
                                                    }
                                                    setAccountName(accountName);
                                                    AccountRecord vo = ConfigManager.getUcidHistoryTable().find(accountName);
                                                    // The name is looked up in UCID history, and saved
                                                    // mode is chosen before setInputText, so a stored
                                                    // password goes to savedPassword and only the mask
                                                    // shows.
                                                    if (vo != null && StringUtil.isNotEmpty(vo.getPassword())) {
                                                        setUseSavedPassword(true);
                                                        setInputText(vo.getPassword());
                                                    } else {
                                                        setUseSavedPassword(false);
                                                        setInputText("");
                                                    }
                                                }
                                                break;
                                            case 1:
                                                hideWidget();
                                                refreshLayout();
                                                SdkGlobals.qqLoginPending = false;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                            }
                            ThirdPartyLoginCtrl.startLogin(activity, provider, widget.getLayoutType(), loginCallback);
                        }
                    }
                });
            }
        }
        return config;
    }

    /**
     * The value goes to savedPassword in saved-password mode and to passwordInput otherwise, so
     * callers must call setUseSavedPassword before this. The field only ever shows ten asterisks or
     * nothing. The saved password itself never reaches the EditText, and getPassword returns it
     * from savedPassword.
     */
    public void setInputText(final String inputText) {
        if (useSavedPassword) {
            savedPassword = inputText;
        } else {
            passwordInput = inputText;
        }
        // The stored value changes at once while the view update is posted to handler. A null or
        // empty input clears the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (widget != null && widget instanceof LoginLayout) {
                    LoginLayout layout = (LoginLayout) widget;
                    InputField field = layout.getPasswordInputView();
                    if (field != null) {
                        final EditText editText = field.getEditText();
                        if (editText != null) {
                            editText.setText(StringUtil.isEmpty(inputText) ? "" : "**********");
                        }
                    }
                }
            }
        });
    }

    /**
     * Layers the history JSON over loadConfig's result. If that file is absent or not parsed, the
     * history defaults enable the switchable third-party row and set height 435. Resource keys are
     * resolved afterwards, and resolutionAdapt runs last so scaling sees the final values.
     */
    protected UCLoginLayoutConfig createHistoryLoginConfig() {
        UCLoginLayoutConfig config = loadConfig();
        UCLoginLayoutConfig jsonConfig = null;
        if (historyConfigCache == null) {
            SdkLogger.debug(LOG_TAG, "initUCLoginLayoutConfig", "使用配置文件数据:" + UC_HISTORY_LOGIN_CONFIG_PATH);
            historyConfigCache = loadJsonConfig(UC_HISTORY_LOGIN_CONFIG_PATH);
        }
        if (historyConfigCache != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(historyConfigCache, config);
        }
        if (historyConfigCache == null || jsonConfig == null) {
            config.registerConfig.rightMargin = 22;
            config.registerConfig.bottomMargin = 22;
            config.registerConfig.iconPadding = 7;
            config.registerConfig.leftPadding = 22;
            config.registerConfig.rightPadding = 15;
            config.registerConfig.bgNormalPath = "roundShape";
            config.registerConfig.bgFocusPath = "roundShape";
            config.thirdPartyConfig.isSwitch = true;
            config.thirdPartyConfig.switchTipConfig.visibile = true;
            config.thirdPartyConfig.switchTipConfig.textColor = "#a0a0a0";
            config.thirdPartyConfig.switchTipConfig.textPressColor = "#ff8900";
            config.thirdPartyConfig.switchTipConfig.textSize = 18;
            config.thirdPartyConfig.switchIconWidth = 6;
            config.thirdPartyConfig.switchIconHeight = 12;
            config.thirdPartyConfig.switchIconMargin = 10;
            config.height = 435;
            config.thirdPartyConfig.switchTipConfig.text = "change_login_type";
        }
        config.thirdPartyConfig.switchTipConfig.text = AccountWidgetRegistry.getString(config.thirdPartyConfig.switchTipConfig.text);
        // The title becomes the logo tag, then "&nbsp ", then the resolved title string, as
        // HTML-style text.
        config.titleConfig.text = String.format("%s&nbsp %s", buildLogoTag(config.logoImageViewConfig),
                AccountWidgetRegistry.getString(config.titleConfig.text));
        config.regButtonConfig.text = AccountWidgetRegistry.getString(config.regButtonConfig.text);
        config.loginButtonConfig.text = AccountWidgetRegistry.getString(config.loginButtonConfig.text);
        config.registerConfig.text = AccountWidgetRegistry.getString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = AccountWidgetRegistry.getString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.usernameInputWidgetConf.inputEditTextConfig.hint);
        config.resolutionAdapt();
        return config;
    }

    /**
     * Layers the one-key JSON over loadConfig's result. The defaults show the register button,
     * hide the register link, and set a two-part register text joined by '+'.
     */
    protected UCLoginLayoutConfig createOneKeyLoginConfig() {
        UCLoginLayoutConfig config = loadConfig();
        UCLoginLayoutConfig jsonConfig = null;
        if (onekeyConfigCache == null) {
            SdkLogger.debug(LOG_TAG, "initOneKeyLoginConfig", "使用配置文件数据:" + UC_ONEKEY_LOGIN_CONFIG_PATH);
            onekeyConfigCache = loadJsonConfig(UC_ONEKEY_LOGIN_CONFIG_PATH);
        }
        if (onekeyConfigCache != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(onekeyConfigCache, config);
        }
        if (onekeyConfigCache == null || jsonConfig == null) {
            config.regButtonConfig.visibile = true;
            config.registerConfig.visibile = false;
            config.registerConfig.iconPadding = 7;
            config.registerConfig.leftPadding = 22;
            config.registerConfig.rightPadding = 15;
            config.registerConfig.bgNormalPath = "roundShape";
            config.registerConfig.bgFocusPath = "roundShape";
            config.regButtonConfig.text = "onekey_reg+onekey_reg_sms";
            config.height = 430;
        }

        // The register text is split on '+' and each part resolved. With exactly two parts, the
        // button shows the first and, below it, the second smaller and in gray; example:
        // "onekey_reg+onekey_reg_sms" yields two strings. With any other count the text is left as
        // it was.
        String[] subTexts = AccountWidgetRegistry.getStrings(config.regButtonConfig.text.split("\\+"));
        if (subTexts.length == 2) {
            config.regButtonConfig.text = String.format("%s<br/><small><small><font color='#8b8b8b'>%s</font></small></small>",
                    subTexts);
        }
        config.titleConfig.text = String.format("%s&nbsp %s", buildLogoTag(config.logoImageViewConfig),
                AccountWidgetRegistry.getString(config.titleConfig.text));
        config.loginButtonConfig.text = AccountWidgetRegistry.getString(config.loginButtonConfig.text);
        config.registerConfig.text = AccountWidgetRegistry.getString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = AccountWidgetRegistry.getString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.usernameInputWidgetConf.inputEditTextConfig.hint);
        config.resolutionAdapt();
        return config;
    }

    /**
     * Layers the quick JSON over loadConfig's result. The defaults show the register button
     * labelled with the quick_reg string and hide the register link; the register button text is
     * resolved before the others.
     */
    protected UCLoginLayoutConfig createQuickLoginConfig() {
        UCLoginLayoutConfig config = loadConfig();
        UCLoginLayoutConfig jsonConfig = null;
        if (quickConfigCache == null) {
            SdkLogger.debug(LOG_TAG, "initQuickLoginConfig", "使用配置文件数据:" + UC_QUICK_LOGIN_CONFIG_PATH);
            quickConfigCache = loadJsonConfig(UC_QUICK_LOGIN_CONFIG_PATH);
        }
        if (quickConfigCache != null) {
            jsonConfig = (UCLoginLayoutConfig) config.parseJson(quickConfigCache, config);
        }
        if (quickConfigCache == null || jsonConfig == null) {
            config.noticeConfig.leftMargin = 24;
            config.noticeConfig.bottomMargin = 24;
            config.regButtonConfig.visibile = true;
            config.registerConfig.visibile = false;
            config.height = 430;
            config.regButtonConfig.text = "quick_reg";
        }
        config.regButtonConfig.text = AccountWidgetRegistry.getString(config.regButtonConfig.text);
        config.titleConfig.text = String.format("%s&nbsp %s", buildLogoTag(config.logoImageViewConfig),
                AccountWidgetRegistry.getString(config.titleConfig.text));
        config.loginButtonConfig.text = AccountWidgetRegistry.getString(config.loginButtonConfig.text);
        config.registerConfig.text = AccountWidgetRegistry.getString(config.registerConfig.text);
        config.thirdPartyConfig.captionConfig.text = AccountWidgetRegistry.getString(config.thirdPartyConfig.captionConfig.text);
        config.passwordInputWidgetConf.rightButtonConfig.text = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.rightButtonConfig.text);
        config.passwordInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.passwordInputWidgetConf.inputEditTextConfig.hint);
        config.usernameInputWidgetConf.inputEditTextConfig.hint = AccountWidgetRegistry.getString(config.usernameInputWidgetConf.inputEditTextConfig.hint);
        config.resolutionAdapt();
        return config;
    }

    /**
     * Reads and trims the view text on every call and stores it. The cast requires widget to be a
     * LoginLayout.
     */
    public String getAccountName() {
        accountName = ((LoginLayout) widget).getAccountText().trim();
        return accountName;
    }

    public String getPassword() {
        // passwordInput is refreshed from the view on every call. This happens even in
        // saved-password mode, where the view only holds the asterisk mask and the return value is
        // savedPassword.
        passwordInput = ((LoginLayout) widget).getPasswordText();
        return useSavedPassword ? savedPassword : passwordInput;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * Posted to handler, so it runs after any setInputText queued before it. Gaining focus in
     * saved mode triggers the focus listener set in initView.
     */
    public void focusPasswordField() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (widget != null && widget instanceof LoginLayout) {
                    LoginLayout layout = (LoginLayout) widget;
                    InputField field = layout.getPasswordInputView();
                    if (field != null) {
                        field.getEditText().requestFocus();
                    }
                }
            }
        });
    }
}
