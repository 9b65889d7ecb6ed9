/*
 * Saves the current session sid in the shared preference store under the key session_sid.
 */
package cn.uc.gamesdk.core.session;

import cn.uc.gamesdk.lib.prefs.PreferenceStore;

/**
 * 保存当前会话 sid，保存 "" 即清除
 */
public class SessionStorage {
	public static void save(String sid) {
		PreferenceStore.getInstance().put("session_sid", sid);
	}
}
