package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.account.LoginFacade;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.notifier.LoginNotifier;
import cn.uc.gamesdk.core.stat.LoginEventLogger;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 登录指令：Login、LoginGuest、BindGuest、Logout、SetLogoutNotifyListener。没有参数。
 * 登录结果经 LoginNotifier 回调登录指令的监听器（0 成功，-10 未初始化，-600 退出登录界面）；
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
			case LoginGuest:
				// 登录请求的 guest 标记始终为 false，游客登录与登录同一入口
				LoginNotifier.loginListener = (UCCallbackListener<String>) listener;
				LoginFacade.login2();
				break;
			case BindGuest:
				LoginNotifier.loginListener = (UCCallbackListener<String>) listener;
				LoginEventLogger.showLoginView(REGISTER_VIEW_TYPE);
				break;
			case Logout:
				LoginManager.logout(true);
				break;
			case SetLogoutNotifyListener:
				LoginNotifier.logoutListener = (UCCallbackListener<String>) listener;
				break;
			default:
				return MiscApi.result(-2, operationCode.toString());
		}
		return MiscApi.result(0, null);
	}
}
