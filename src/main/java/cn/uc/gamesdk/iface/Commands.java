/*
 * Closed set of commands that the host routes to modules. Each value can key the dispatcher map
 * passed to register.
 */
package cn.uc.gamesdk.iface;

/**
 * 宿主分发给模块的接口指令。
 */
public enum Commands {
	InitSdk, Pay, UPointCharge, LoginGuest, BindGuest, Login, Logout, SetLogoutNotifyListener,
	EnterUI, EnterUserCenter, SubmitExtendData, NotifyZone, ExitSdk,
	GetUCVipInfo, GetUCZoneFriendList, GetSid, IsUCVip,
	CreateFloatButton, ShowFloatButton, DestroyFloatButton,
	ActivityCallback
}
