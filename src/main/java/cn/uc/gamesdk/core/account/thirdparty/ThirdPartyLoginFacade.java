/*
 * Maps third-party channel keys to controller classes and service method names. providerClasses
 * gives each key a login class and a register class by index, and loginMethodNames follows the
 * same layout. Widgets are built by reflection through a public (Activity, Callback) constructor,
 * and any reflection failure gives null. loginThirdParty sends the request through LoginManager,
 * then lets a newly built login widget handle the response. buildAuthParams turns stored tokens or
 * saved config into a query string.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import android.app.Activity;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.thirdparty.aliyun.AliyunLoginController;
import cn.uc.gamesdk.core.account.thirdparty.feedback.SougouLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.feedback.SougouRegistController;
import cn.uc.gamesdk.core.account.thirdparty.login.PaojiaoLoginCtrl;
import cn.uc.gamesdk.core.account.thirdparty.login.PaojiaoRegistCtrl;
import cn.uc.gamesdk.core.account.thirdparty.ssjj.Uc4399LoginController;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountViewController;
import cn.uc.gamesdk.core.account.widget.phonelogin.AccountWidget;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.data.model.ConfigItem;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * 第三方登录外观
 */
public class ThirdPartyLoginFacade {

    private static final String TAG = "ThirdPartyLoginFacade";

    /**
     * Index 0 is the login controller and index 1 the register controller; null means the key has
     * none of that kind. Keys are case-sensitive, so "pj" is unsupported.
     */
    private static final HashMap<String, Class[]> providerClasses;

    private static final HashMap<String, String[]> loginMethodNames;

    static {
        providerClasses = new HashMap<String, Class[]>() {

            {
                put("PJ", new Class[]{PaojiaoLoginCtrl.class, PaojiaoRegistCtrl.class});
                put("SG", new Class[]{SougouLoginCtrl.class, SougouRegistController.class});

                put("SSJJ", new Class[]{Uc4399LoginController.class, null});
                put("ALIYUN", new Class[]{AliyunLoginController.class, null});
            }

        };

        // Must have the same keys as providerClasses: the getters below check support against
        // providerClasses and then index this map, so a key missing here would throw
        // NullPointerException.
        loginMethodNames = new HashMap<String, String[]>() {
            {
                put("PJ", new String[]{"account.paojiaoLogin", "account.paojiaoRegister"});
                put("SG", new String[]{"account.sogouLogin", "account.sogouRegister"});

                put("SSJJ", new String[]{"uc4399.uc4399Login", null});
                put("ALIYUN", new String[]{"ali.yunosLogin", null});
            }
        };
    }

    /**
     * 工厂方法（根据第三方渠道返回相应的控制器）
     */
    public static AccountWidget createLoginWidget(Activity activity, String thirdParty, Callback<Activity> callback) {
        // Returns null for an unsupported key or a failed construction. The cast assumes each
        // listed login class implements AccountWidget; if one does not, it throws
        // ClassCastException.
        if (ThirdPartyLoginFacade.isSupported(thirdParty)) {
            Object object = ThirdPartyLoginFacade.instantiate(
                    providerClasses.get(thirdParty)[0],
                    new Class[]{Activity.class, Callback.class},
                    new Object[]{activity, callback});

            if (object != null) {
                return (AccountWidget) object;
            }
        }

        return null;
    }

    /**
     * 第三方账号登录
     */
    public static HttpResponse loginThirdParty(String thirdParty, AliyunRequest requestData) {
        // The request is sent before the widget is built, and this response is returned whatever
        // the widget does. The widget gets a null activity and callback; a constructor that throws
        // on them yields null, which leads to the report branch.
        HttpResponse response = LoginManager.login(requestData);

        AccountWidget accountWidget = createLoginWidget(null, thirdParty, null);
        if (accountWidget instanceof AccountViewController) {
            ((AccountViewController) accountWidget).handleLoginResult(response);
        } else {
            // Reached for an unsupported key, a failed construction, or a widget that is not an
            // AccountViewController.
            SdkLogger.report(TAG, "login",
                    "unknown",
                    "第三方账号登录中未实现登录处理接口",
                    null,
                    2,
                    "core_4.1.4");
        }

        return response;
    }

    /**
     * Needs a public constructor with exactly these parameter types. Any reflection failure,
     * including an exception thrown by the constructor (wrapped as InvocationTargetException), is
     * printed and gives null.
     */
    private static Object instantiate(Class clazz, Class[] parameterTypes, Object[] args) {
        Object object = null;

        // 没有对应控制器的渠道
        if (clazz == null) {
            return object;
        }

        try {
            Constructor constructor = clazz.getConstructor(parameterTypes);
            object = constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static boolean isSupported(String thirdParty) {
        return providerClasses.containsKey(thirdParty);
    }

    /**
     * 工厂方法（根据第三方渠道返回相应的控制器）
     */
    public static AccountWidget createRegisterWidget(Activity activity, String thirdParty, Callback<Activity> callback) {
        // SSJJ and ALIYUN have no register class, so this returns null for them even though their
        // keys are supported.
        if (isSupported(thirdParty)) {
            Object object = ThirdPartyLoginFacade.instantiate(
                    providerClasses.get(thirdParty)[1],
                    new Class[]{Activity.class, Callback.class},
                    new Object[]{activity, callback});

            if (object != null) {
                return (AccountWidget) object;
            }
        }

        return null;
    }

    public static String getLoginMethodName(String thirdParty) {
        return ThirdPartyLoginFacade.isSupported(thirdParty)
                ? loginMethodNames.get(thirdParty)[0]
                : "";
    }

    /**
     * Returns "" for an unsupported key, but null for a supported key without a register method,
     * such as SSJJ.
     */
    public static String getRegisterMethodName(String thirdParty) {
        return ThirdPartyLoginFacade.isSupported(thirdParty)
                ? loginMethodNames.get(thirdParty)[1]
                : "";
    }

    /**
     * Returns "" unless one of these holds: PJ or SG has a non-empty stored token, giving
     * "token=<token>"; or SSJJ has a type-701 config row whose state and gameId are both
     * non-empty, giving "state=<state>&gameid=<gameId>". Values go in without URL encoding.
     */
    public static String buildAuthParams(String thirdParty) {
        String params = "";
        if ("PJ".equals(thirdParty)) {
            String token = PaojiaoLoginCtrl.getToken();
            if (StringUtil.isNotEmpty(token)) {
                params = String.format("token=%s", token);
            }
        }

        //搜狗登录
        if ("SG".equals(thirdParty)) {
            String token = SougouLoginCtrl.getToken();
            if (StringUtil.isNotEmpty(token)) {
                params = String.format("token=%s", token);
            }
        }

        if ("SSJJ".equals(thirdParty)) {
            ConfigItem item = ConfigManager.getThirdPartyTable().findByType(701);
            if (null != item) {
                String state = item.state;
                String gameId = item.gameId;
                if (StringUtil.isNotEmpty(state) && StringUtil.isNotEmpty(gameId)) {
                    params = String.format("state=%s&gameid=%s", state, gameId);
                }
            }
        }

        return params;
    }

}
