/*
 * Login controller for account type 502, built on UCLoginLayoutCtrl. For page type 300 (history
 * login) it builds its own LoginLayout wired to three listeners: register, login and forgot
 * password. Any other type goes to the superclass. The login button calls performLogin, and a code
 * 1 response stores the server's token in a static field shared by all instances. The feedback
 * requests read that field through getToken(). The register button hides the current widget and
 * opens whatever AccountWidgetRegistry returns for id 301.
 */
package cn.uc.gamesdk.core.account.thirdparty.feedback;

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
 * 搜狗登陆
 */
public class SougouLoginCtrl  extends UCLoginLayoutCtrl implements AccountViewController {

    private static final String logTag = "SougouLoginCtrl";
    /**
     * Static, so every instance and the feedback classes see one value. It starts empty and
     * changes only through handleLoginResult, setToken or the clearing in getToken.
     */
    private static String token = "";

    public SougouLoginCtrl(Activity activity,
                           Callback<Activity> exitTrigger) {
        super(activity, exitTrigger);
    }

    /**
     * While SdkGlobals.isLoggedIn is false this empties the token as well as returning "". So
     * feedback requests made while logged out also discard it.
     */
    public static String getToken(){
        if(SdkGlobals.isLoggedIn){
            return token;
        }else{
            return token = "";
        }
    }

    /**
     * Stores the value with no checks. A null passed here is what getToken returns while logged
     * in.
     */
    public static void setToken(String token){
        SougouLoginCtrl.token = token;
    }

    @Override
    public LoginWidget createLayout(int type) {
        SdkLogger
                .debug(logTag, "WidgetLayoutFactory", "生成搜狗登录界面");

        LoginWidget ucAccLayout;
        // Only 300 gets this class's own layout. For example, type 4 falls to default and comes
        // back exactly as UCLoginLayoutCtrl builds it.
        switch (type) {
            case 300:
                /*历史帐号登录界面*/
                UCLoginLayoutConfig historyAccLoginLayoutConf = createHistoryLoginConfig();
                LoginLayout accLayout = new LoginLayout(activity, type,
                        historyAccLoginLayoutConf);
                ucAccLayout = accLayout;
                accLayout.setRegisterListener(toRegisterListener);
                // The login button triggers tokenListener, which calls performLogin(502) and then
                // sends the response through handleLoginResult.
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
    public void handleLoginResult(HttpResponse response) {
        // Only code 1 touches the token. Any other code, or a response lacking a "token" string,
        // leaves the previous token in place, and the JSON failure is reported with code 62.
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
        // Only an empty password is rejected, with a toast. A password of any non-empty length
        // passes, for example a single character.
        if (StringUtil.isEmpty(password)) {
            ToastUtil
                    .show("请输入密码");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Must equal the 502 passed to performLogin() in tokenListener.
     */
    @Override
    protected int getLoginType() {
        return 502;
    }

    @Override
    protected LoginType getLoginEvent() {
        return LoginType.Sogoulogin;
    }

    protected View.OnClickListener toRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The button is made unclickable for the synchronous part of this handler and enabled
            // again at its end. The register screen's show() runs later through the handler.
            ErrorReporter.report("LW_TO_REGISTER_LAYOUT_B");
            v.setClickable(false);
            SdkLogger
                    .stat("lw.uc.register.page.b", "", "");
            // With no widget open, the click only records the report and the stat line.
            if (null != widget){
                // hideWidget runs first, so a result for 301 that is not a
                // BaseRegisterCtrl leaves no layout open.
                hideWidget();
                final AccountWidget ctrl = AccountWidgetRegistry.getWidget(301,
                        activity);
                if (ctrl instanceof BaseRegisterCtrl) {
                    final BaseRegisterCtrl uCRegisterLayoutCtrl = (BaseRegisterCtrl) ctrl;

                    // The register controller gets this controller's exitTrigger, and init() runs
                    // before the posted show().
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
            // The callback sends every response to handleLoginResult, whatever its code.
            performLogin(502, new Callback<HttpResponse>() {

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
            // The URL comes from the "forget_pwd" config entry. An empty value shows a toast, and
            // anything else is opened in a browser.
            String url = ConfigUtil.get("forget_pwd");
            if(StringUtil.isEmpty(url)){
                ToastUtil.show("网址为空");
            }else {
                BrowserUtil.open(activity, url);
            }
        }
    };
}
