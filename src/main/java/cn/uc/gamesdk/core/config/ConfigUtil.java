/*
 * A thin static lookup that passes each key straight to ClientConfigStore.getString.
 */
package cn.uc.gamesdk.core.config;

import cn.uc.gamesdk.lib.collection.ClientConfigStore;

/**
 * 按键取系统配置 client 节点下发的网址与文本（如 forget_pwd、agreement），未配置时为 ""
 */
public class ConfigUtil {
	public static String get(String key) {
		return ClientConfigStore.getString(key);
	}
}
