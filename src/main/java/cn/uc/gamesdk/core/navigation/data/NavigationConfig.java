/*
 * Holds the latest navigation config text. Both methods lock the class, so a save from a
 * background thread and a get on the UI thread see a consistent value. Each save replaces the
 * previous text, and saving null restores the empty state.
 */
package cn.uc.gamesdk.core.navigation.data;

/**
 * 保存下发的导航配置（navigationConfig），可能由后台线程写入。
 */
public class NavigationConfig {

	private static String config;

	/**
	 * @param json 导航配置的 JSON 文本
	 */
	public static synchronized void save(String json) {
		config = json;
	}

	/**
	 * @return 保存的导航配置，没有时为 null
	 */
	public static synchronized String get() {
		return config;
	}
}
