/*
 * Keeps the client node of the system config and reads string values from it. It starts as an
 * empty object, so lookups made before save return the empty string.
 */
package cn.uc.gamesdk.lib.collection;

import org.json.JSONObject;

/**
 * 保存系统配置中的 client 节点。
 */
public class ClientConfigStore {

	private static JSONObject clientConfig = new JSONObject();

	public static synchronized void save(JSONObject config) {
		clientConfig = config;
	}

	/**
	 * @return client 节点中该键的文本值，没有时为 ""
	 */
	public static synchronized String getString(String key) {
		return clientConfig.optString(key, "");
	}
}
