/*
 * Reordering or inserting constants changes which screen each configured number selects.
 */
package cn.uc.gamesdk.lib.consts;

/**
 * 服务端配置 loginUISwitchByUC 选择的账号登录界面，按序号比对。
 */
public enum UCLoginFaceType {
	DEFAULT, USE_STANDARD, USE_WIDGET
}
