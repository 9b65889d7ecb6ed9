/*
 * Routes the login-related commands to the login machinery and always returns status 0 at once for
 * known commands. Each login command first stores the caller's listener in LoginNotifier, where
 * later results are delivered. Logout and the logout listener use a separate LoginNotifier slot.
 * gameLogin builds an account-type-1 request and relays the helper's outcome as result codes.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginRequestHelper;
import cn.uc.gamesdk.core.account.widget.phonelogin.LoginResultListener;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * 登录指令：Login、LoginGuest、BindGuest、Logout、SetLogoutNotifyListener。
 * LoginGuest 以游戏自己的账号登录（账号类型 1）：可选的键 gameAccount、password 原样交给回调 1，由游戏校验后给出 sid；
 * 其余指令没有参数。
 * 登录结果经 LoginNotifier 回调登录指令的监听器（0 成功，-2 游戏账号登录失败，-10 未初始化，-600 退出登录界面）；
 * 退出登录回调 SetLogoutNotifyListener 的监听器。返回的 Bundle 中 status 为 0。
 */
public class LoginApi implements ICall {

	private static final String TAG = "LoginApi";

	/** 自有账号注册界面，注册成功即以新账号登录 */
	private static final int REGISTER_VIEW_TYPE = 4;

	@Override
	@SuppressWarnings("unchecked")
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		switch (operationCode) {
			case Login:
				// Each login command replaces the stored listener, so only the latest caller
				// receives results.
				LoginNotifier.loginListener = (UCCallbackListener<String>) listener;
				LoginFacade.login();
				break;
			case LoginGuest:
				LoginNotifier.loginListener = (UCCallbackListener<String>) listener;
				gameLogin(bundle);
				break;
			case BindGuest:
				LoginNotifier.loginListener = (UCCallbackListener<String>) listener;
				// BindGuest opens the register view, and a successful registration logs in with
				// the new account.
				LoginEventLogger.showLoginView(REGISTER_VIEW_TYPE);
				break;
			case Logout:
				LoginManager.logout(true);
				break;
			case SetLogoutNotifyListener:
				// Stored apart from loginListener, so setting it does not disturb pending login
				// results.
				LoginNotifier.logoutListener = (UCCallbackListener<String>) listener;
				break;
			default:
				return MiscApi.result(-2, operationCode.toString());
		}
		return MiscApi.result(0, null);
	}

	/**
	 * 游戏账号登录，成功如其他登录一样通知 0 与 -600，失败以 -2 和原因通知
	 */
	private static void gameLogin(Bundle bundle) {
		AliyunRequest request = new AliyunRequest();
		request.setAccountType(1);
		// Missing keys give null, which is passed on unchanged to the request.
		request.setAccount(bundle.getString("gameAccount"));
		request.setPassword(bundle.getString("password"));
		LoginRequestHelper.send(request, new LoginResultListener() {
			@Override
			public void onSuccess(HttpResponse response, AliyunRequest request) {
				// Success sends 0 and then -600 right away, in the same order CommonService uses
				// after an alpha-code login.
				LoginNotifier.notifyResult(0, response.getMessage());
				LoginNotifier.notifyResult(-600, "登录退出");
			}

			@Override
			public void onError(HttpResponse response, AliyunRequest request) {
				LoginNotifier.notifyResult(-2, response.getMessage());
			}
		});
	}
}
