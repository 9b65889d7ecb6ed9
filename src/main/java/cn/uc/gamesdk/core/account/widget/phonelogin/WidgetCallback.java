/*
 * Generic event callback shared by login-screen controls, typed by event kind.
 */
package cn.uc.gamesdk.core.account.widget.phonelogin;

/**
 * 登录界面控件（账号下拉框、QQ 登录对话框）的事件回调
 */
public interface WidgetCallback<T> {
	void onEvent(T event, Object data);
}
