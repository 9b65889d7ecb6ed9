/*
 * Forwards click statistic keys to ErrorReporter.recordClick, which logs them with empty extra
 * arguments.
 */
package cn.uc.gamesdk.lib.log;

/**
 * 点击统计。
 */
public class StatLogger {

	/**
	 * @param statKey st_ 统计项
	 */
	public static void record(String statKey) {
		ErrorReporter.recordClick(statKey);
	}
}
