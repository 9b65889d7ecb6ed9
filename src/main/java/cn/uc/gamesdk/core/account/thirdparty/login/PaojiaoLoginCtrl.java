/*
 * Login controller for Paojiao accounts, type 501, built on UCLoginLayoutCtrl. For page type 300
 * (history login) it builds a LoginLayout wired to its own register, login and forgot-password
 * listeners, and leaves other types to the superclass. The login button calls performLogin(501),
 * and a code 1 response stores the returned token in a static field. PaojiaoRegistCtrl also writes
 * that field through setToken after entering the game. The register button hides the current
 * widget and opens the registry's widget 301, and the password check only requires a non-empty
 * value.
 */
package cn.uc.gamesdk.core.account.thirdparty.login;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.account.widget.AccountWidgetRegistry;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.LoginLayout;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountViewController;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.core.account.widget.phonelogin.BaseRegisterCtrl;
import cn.uc.gamesdk.core.account.widget.phonelogin.UCLoginLayoutCtrl;
import cn.uc.gamesdk.core.config.ConfigUtil;
import cn.uc.gamesdk.core.event.LoginType;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 泡椒登录
 */
public class PaojiaoLoginCtrl extends UCLoginLayoutCtrl implements AccountViewController{

    private static final String logTag = "PaojiaoLoginCtrl";
    /**
     * This one static token is shared by every instance. It is written here by handleLoginResult
     * and from PaojiaoRegistCtrl through setToken, and it is emptied by getToken while logged out.
     */
    private static String token = "";

    public PaojiaoLoginCtrl(Activity activity,
                               Callback<Activity> exitTrigger) {
        super(activity, exitTrigger);
    }

    /**
     * Returns the token only while SdkGlobals.isLoggedIn is set. Otherwise it also clears the stored
     * value, so after a logout the token stays empty until a new login stores one.
     */
    public static String getToken(){
        if(SdkGlobals.isLoggedIn){
            return token;
        }else{
            return token = "";
        }
    }

    /**
     * This is the entry PaojiaoRegistCtrl uses after its enter-game call, so a register-then-play
     * flow fills the same token a login would.
     */
    public static void setToken(String token){
        PaojiaoLoginCtrl.token = token;
    }

    @Override
    public LoginWidget createLayout(int type) {
        SdkLogger
                .debug(logTag, "WidgetLayoutFactory", "生成泡椒登录界面");

        LoginWidget ucAccLayout;
        switch (type) {
            // Page type 300 gets this controller's own LoginLayout, and every other type, such as
            // 4, is built by UCLoginLayoutCtrl.
            case 300:
                /*历史帐号登录界面*/
                UCLoginLayoutConfig historyAccLoginLayoutConf = createHistoryLoginConfig();
                LoginLayout accLayout = new LoginLayout(activity, type,
                        historyAccLoginLayoutConf);
                ucAccLayout = accLayout;
                accLayout.setRegisterListener(toRegisterListener);
                accLayout.setLoginListener(tokenListener);
                accLayout.setForgetPasswordListener(forgetPwdListener);
                break;
            default:
                ucAccLayout = super.createLayout(type);
                break;
        }
        return ucAccLayout;
    }

    @Override
    public void handleLoginResult(HttpResponse response){
        // A token is stored only on code 1. Other codes keep the old token, and a missing or
        // non-string "token" is reported with code 62 and also keeps the old value.
        switch (response.getCode()) {
            case 1:
                JSONObject obj = response.getData();
                try {
                    token = obj.getString("token");
                } catch (JSONException e) {
                    SdkLogger.report(logTag, "_enterGameListener",
                            "获取json数据异常",e.getMessage(),e, 62, "core_4.1.4");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean checkPasswordLength(String password) {
        // This check is emptiness only: "a" passes, and "" gets the toast and false.
        if (StringUtil.isEmpty(password)) {
            ToastUtil
                    .show("请输入密码");
            return false;
        } else {
            return true;
        }
    }

    protected View.OnClickListener toRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The clicked view is disabled during this handler and enabled again before it
            // returns. The register screen itself appears later through the posted runnable.
            ErrorReporter.report("LW_TO_REGISTER_LAYOUT_B");
            v.setClickable(false);
            SdkLogger
                    .stat("lw.uc.register.page.b", "", "");
            // The current widget is hidden before the registry lookup. If 301 does not yield a
            // BaseRegisterCtrl, nothing is shown afterwards.
            if (null != widget) {
                hideWidget();
                final AccountWidget ctrl = AccountWidgetRegistry.getWidget(301,
                        activity);
                if (ctrl instanceof BaseRegisterCtrl) {
                    final BaseRegisterCtrl uCRegisterLayoutCtrl = (BaseRegisterCtrl) ctrl;

                    // The register controller inherits this controller's exitTrigger, and init()
                    // runs before show() is posted.
                    uCRegisterLayoutCtrl.setCallback(exitTrigger);
                    uCRegisterLayoutCtrl.init();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            uCRegisterLayoutCtrl.show();
                        }
                    });
                }
            }
            v.setClickable(true);
        }


    };
    protected View.OnClickListener tokenListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes 501, the same value getLoginType returns, and every response goes on to
            // handleLoginResult.
            performLogin(501, new Callback<HttpResponse>() {

                @Override
                public void callback(Integer type, HttpResponse response) {
                    handleLoginResult(response);
                }
            });

        }
    };
    protected View.OnClickListener forgetPwdListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A blank "forget_pwd" config value gives a toast, and anything else is opened in a
            // browser for this activity.
            String url = ConfigUtil.get("forget_pwd");
            if(StringUtil.isEmpty(url)){
                ToastUtil.show("网址为空");
            }else {
                BrowserUtil.open(activity, url);
            }
        }
    };

    /**
     * The same value is returned by PaojiaoRegistCtrl.getAccountType.
     */
    @Override
    protected int getLoginType() {
        return 501;
    }

    @Override
    protected LoginType getLoginEvent() {
        return LoginType.PaojiaoLogin;
    }
}
