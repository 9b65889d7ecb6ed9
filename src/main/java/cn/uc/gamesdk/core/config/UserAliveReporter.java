/*
 * Stores the interval in seconds under a lock, exactly as given, with no range check.
 */
package cn.uc.gamesdk.core.config;

/**
 * 用户有效行为上报的间隔时间（sendUserAliveInterval）。
 */
public class UserAliveReporter {

	private static int interval;

	/**
	 * @param seconds 上报间隔
	 */
	public static synchronized void setInterval(int seconds) {
		interval = seconds;
	}
}
