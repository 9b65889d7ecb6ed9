/*
 * Lazily created singleton. Each record call writes one stat log entry named st_collect_ plus the
 * type, so type 1 gives st_collect_1.
 */
package cn.uc.gamesdk.core.stat.collect;

import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 按类型计数的统计，每记录一次写一条统计日志。
 */
public class StatCollector {

	private static StatCollector instance;

	public static synchronized StatCollector getInstance() {
		if (instance == null) {
			instance = new StatCollector();
		}
		return instance;
	}

	/**
	 * @param type 统计类型，如 1 为调用登录
	 */
	public void record(int type) {
		SdkLogger.stat("st_collect_" + type, "", "");
	}
}
