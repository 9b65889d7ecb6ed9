/*
 * A process-wide choice of the account login screen. It starts as DEFAULT until something assigns
 * it.
 */
package cn.uc.gamesdk.core.login;

import cn.uc.gamesdk.lib.consts.UCLoginFaceType;

/**
 * 服务端配置（loginUISwitchByUC）选择的账号登录界面。
 */
public class LoginUiConfig {

	public static UCLoginFaceType loginFaceType = UCLoginFaceType.DEFAULT;
}
