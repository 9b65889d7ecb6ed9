/*
 * Registration controller for Paojiao accounts, built on BaseRegisterCtrl. createLayout hands off
 * to createRegisterLayout, which picks a layout by linked page type. Page 5 gets a read-only
 * account and password view whose submit enters the game and saves the returned token into
 * PaojiaoLoginCtrl. Pages 4 and 301 get the editable register form, whose submit calls
 * register(false, ...). Every other page type comes from the superclass. Input is checked here
 * before the superclass: passwords must be 6 to 30 characters and usernames 6 to 15.
 */
package cn.uc.gamesdk.core.account.thirdparty.login;

import android.app.Activity;
import android.view.View;

import cn.uc.gamesdk.core.account.widget.config.RegisterLayoutConfig;
import cn.uc.gamesdk.core.account.widget.layout.RegisterLayout;
import cn.uc.gamesdk.core.account.widget.phonelogin.BaseRegisterCtrl;
import cn.uc.gamesdk.core.widget.view.LoginWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.ErrorReporter;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses account type 501, the same value PaojiaoLoginCtrl returns from getLoginType().
 */
public class PaojiaoRegistCtrl extends BaseRegisterCtrl{
    private static final String logTag = "PaojiaoRegistCtrl";

    public PaojiaoRegistCtrl(Activity activity,
                        Callback<Activity> exitTrigger) {
        super(activity, exitTrigger);
    }

    @Override
    protected int getAccountType() {
        return 501;
    }

    @Override
    public LoginWidget createLayout(int linkedPageType) {
        return createRegisterLayout(linkedPageType);
    }

    /**
     * An empty password fails with its own toast. Otherwise the anchored pattern only matches when
     * the whole password is 6 to 30 characters with no line breaks. For example, "abc12" has 5
     * characters and fails with the 6~30 toast, while "abcdef" passes.
     */
    @Override
    protected boolean checkPassword(String password) {
        if (StringUtil.isEmpty(password)) {

            ToastUtil.show("密码不能为空");
            return false;
        } else if (!Pattern.compile("^.{6,30}$").matcher(
                password).find()) {

            ToastUtil.show("请输入6~30位密码");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean checkUsername(String username) {
        // There is no separate emptiness check: an empty username fails this pattern and gets the
        // 6~15 toast. A 16-character name also fails, and a 6-character one moves on.
        if (!Pattern.compile("^.{6,15}$").matcher(username)
                .find()) {

            ToastUtil.show("请输入6~15位账号");
            return false;

        } else {
            // Only a name of the right length reaches the superclass's own checks.
            return super.checkUsername(username);
        }
    }

    @Override
    public RegisterLayout createRegisterLayout(int linkedPageType) {
        SdkLogger.debug(logTag,
                "WidgetLayoutFactory", "生成泡椒注册界面");
        RegisterLayout ucAccLayout;
        switch (linkedPageType) {

            // Page 5 gets the quick-login config, and its submit runs tokenListener instead of
            // registering.
            case 5:
                RegisterLayoutConfig pwdLayoutConf = createQuickLoginConfig();
                RegisterLayout accLayout = new RegisterLayout(activity, linkedPageType,
                        pwdLayoutConf);
                ucAccLayout = accLayout;
                // account and password fields are read-only here
                accLayout.getAccountField().getEditText().setKeyListener(null);
                accLayout.getAccountField().getEditText().setCursorVisible(false);
                accLayout.getPasswordField().getEditText().setKeyListener(null);
                accLayout.getPasswordField().getEditText().setCursorVisible(false);

                // Submitting here calls enterGame rather than register.
                accLayout.setSubmitListener(tokenListener);
                accLayout.setBackListener(backClickListener);
                break;

            case 4:
            // 301 is also the id that both login controllers' register buttons request from
            // AccountWidgetRegistry.
            case 301:
                RegisterLayoutConfig openAccConf = createRegisterConfig();
                accLayout = new RegisterLayout(activity,
                        linkedPageType, openAccConf);
                ucAccLayout = accLayout;
                accLayout.setSubmitListener(completeRegisterListener);
                accLayout.setBackListener(backClickListener);
                // The option listener is explicitly set to null on this form.
                accLayout.setOptionListener(null);
                break;
            default :
                // Any other page type, for example 300, is built entirely by BaseRegisterCtrl.
                ucAccLayout = super.createRegisterLayout(linkedPageType);
                break;

        }
        return ucAccLayout;
    }

    private View.OnClickListener completeRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ErrorReporter.report("LW_REGISTER_B");
            SdkLogger.debug(logTag,
                    "_completeRegisterListener", "开始注册泡椒账号");

            // The callback is empty, so this listener itself does nothing with the response.
            register(false, new Callback<HttpResponse>() {

                @Override
                public void callback(Integer type, HttpResponse response) {

                }
            });
        }
    };

    protected View.OnClickListener tokenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A code 1 token goes into PaojiaoLoginCtrl's static token, so its getToken
            // returns it while logged in. Other codes or a missing key keep the old token.
            enterGame(new Callback<HttpResponse>() {

                @Override
                public void callback(Integer type, HttpResponse response) {
                    JSONObject obj;
                    switch (response.getCode()) {
                        case 1:
                            SdkLogger.debug(logTag,
                                    "enterGameListener", "获取泡椒号token");
                            obj = response.getData();
                            try {
                                PaojiaoLoginCtrl.setToken(obj.getString("token"));
                            } catch (JSONException e) {
                                // The JSON failure is printed and reported with code 62, and the
                                // token is left unchanged.
                                e.printStackTrace();
                                SdkLogger.report(logTag,
                                        "enterGameListener","获取json数据异常",e.getMessage(),e, 62, "core_4.1.4");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    };
}
