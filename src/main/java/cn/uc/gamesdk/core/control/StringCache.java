/*
 * A process-wide singleton map from file name to text. A put under an existing name replaces the
 * earlier content, and puts are serialised by the instance lock.
 */
package cn.uc.gamesdk.core.control;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统配置下发的文字信息，按文件名缓存。
 */
public class StringCache {

	private static final StringCache instance = new StringCache();

	private final Map<String, String> cache = new HashMap<String, String>();

	public static StringCache getInstance() {
		return instance;
	}

	/**
	 * @param key 文件名，如 strings.json
	 * @param value 文件内容
	 */
	public synchronized void put(String key, String value) {
		cache.put(key, value);
	}
}
