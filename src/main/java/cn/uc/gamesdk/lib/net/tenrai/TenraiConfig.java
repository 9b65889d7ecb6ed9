/*
 * Static settings filled from the system config. The setters ignore negative values, so
 * setIpCount(-1) keeps the previous count while 0 is accepted. hosts is a public list that callers
 * change directly.
 */
package cn.uc.gamesdk.lib.net.tenrai;

import java.util.ArrayList;
import java.util.List;

/**
 * IP 获取服务(tenrai)的配置：服务地址、缓存时长、IP 个数，由系统配置下发
 */
public class TenraiConfig {

	public static List<String> hosts = new ArrayList<String>();

	private static int cacheTimeout = 0;
	private static int ipCount = 0;

	/**
	 * @param timeout 小于 0 表示未下发，保留原值
	 */
	public static void setCacheTimeout(int timeout) {
		if (timeout >= 0) {
			cacheTimeout = timeout;
		}
	}

	/**
	 * @param count 小于 0 表示未下发，保留原值
	 */
	public static void setIpCount(int count) {
		if (count >= 0) {
			ipCount = count;
		}
	}
}
