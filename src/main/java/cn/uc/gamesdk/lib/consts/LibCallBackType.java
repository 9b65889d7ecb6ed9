/*
 * Names the events that the database code hands to the shared callback listener.
 */
package cn.uc.gamesdk.lib.consts;

/**
 * lib 层通过 SdkGlobals.libCallbackListener 通知 core 模块的事件。
 */
public enum LibCallBackType {
	ENTER_SDKUI_LOGIN, CLEAR_WEBVIEW_RAMCACHE, SYNC_UCIDHISTORY_REMOTE
}
