/*
 * Holds the latest advertisement config array; each call replaces it, null included.
 */
package cn.uc.gamesdk.core.advertise;

import org.json.JSONArray;

/**
 * 保存系统配置下发的推广位配置（advertisementConfig）。
 */
public class AdvertiseManager {

	private static JSONArray config;

	/**
	 * @param adsConfig 推广位配置，可能为 null
	 */
	public static synchronized void setConfig(JSONArray adsConfig) {
		config = adsConfig;
	}
}
