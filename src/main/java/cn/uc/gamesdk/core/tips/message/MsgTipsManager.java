/*
 * Stores the latest msgTips configuration object and replaces the previous one on each call.
 */
package cn.uc.gamesdk.core.tips.message;

import org.json.JSONObject;

/**
 * 消息提示的配置，由系统配置 msgTips 下发。
 */
public class MsgTipsManager {

	private static JSONObject config;

	public static synchronized void setConfig(JSONObject msgTips) {
		config = msgTips;
	}
}
