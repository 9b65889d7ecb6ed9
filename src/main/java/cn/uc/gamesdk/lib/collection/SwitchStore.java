/*
 * Feature switches stored as integers, with booleans mapped to 1 or 0. isEnabled is true only for
 * a key put with a non-zero value, so absent keys read as off.
 */
package cn.uc.gamesdk.lib.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置下发的功能开关。整数开关非 0 即为打开。
 */
public class SwitchStore {

	private static final Map<String, Integer> switches = new HashMap<String, Integer>();

	public static synchronized void putInt(String key, int value) {
		switches.put(key, value);
	}

	public static synchronized void putBoolean(String key, boolean value) {
		switches.put(key, value ? 1 : 0);
	}

	/**
	 * @param key 开关名
	 * @return 开关已下发且打开时为 true
	 */
	public static synchronized boolean isEnabled(String key) {
		Integer value = switches.get(key);
		// The comparison unboxes to compare values. For example, putInt("x", 2) makes x enabled,
		// and putBoolean("x", false) makes it disabled.
		return value != null && value != 0;
	}
}
