/*
 * Eager singleton over one private SharedPreferences file. Every call fetches the file through
 * SdkGlobals.context, so that context must be set before first use. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package cn.uc.gamesdk.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import cn.uc.gamesdk.lib.common.SdkGlobals;

/**
 * 通用的键值存储（配置片段等），保存在 SharedPreferences 中
 */
public class PreferenceStore {
	private static final String FILE_NAME = "ucgamesdk_store";
	private static final PreferenceStore instance = new PreferenceStore();

	public static PreferenceStore getInstance() {
		return instance;
	}

	/**
	 * @param value 为 null 时删除该键
	 */
	public void put(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	/**
	 * @return 不存在时为 null
	 */
	public String getString(String key) {
		return prefs().getString(key, null);
	}

	private SharedPreferences prefs() {
		return SdkGlobals.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
