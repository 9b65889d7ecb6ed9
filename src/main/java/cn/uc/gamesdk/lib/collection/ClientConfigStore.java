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
}
