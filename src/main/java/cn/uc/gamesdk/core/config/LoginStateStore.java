/*
 * Copies the current sid and ucid from SdkGlobals into preferences, or overwrites both keys with
 * null.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.prefs.PreferenceStore;

/**
 * 持久化的登录状态：登录或注册成功时写入，登出或登录失败时清除
 */
public class LoginStateStore {
	private static final String KEY_SID = "login_sid";
	private static final String KEY_UCID = "login_ucid";

	/**
	 * Reads SdkGlobals at call time, so call it only after the new sid and ucid are set.
	 */
	public static void update() {
		PreferenceStore.getInstance().put(KEY_SID, SdkGlobals.sid);
		PreferenceStore.getInstance().put(KEY_UCID, String.valueOf(SdkGlobals.ucid));
	}

	public static void clear() {
		PreferenceStore.getInstance().put(KEY_SID, null);
		PreferenceStore.getInstance().put(KEY_UCID, null);
	}
}
