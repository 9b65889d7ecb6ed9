/*
 * Each statistic key goes to ErrorReporter.recordClick, which logs it with no extra arguments.
 */
package cn.uc.gamesdk.lib.log;

/**
 * 短信上行登录的统计。
 */
public class StatsReporter {

	/**
	 * @param statKey st_ 统计项
	 */
	public static void report(String statKey) {
		ErrorReporter.recordClick(statKey);
	}
}
