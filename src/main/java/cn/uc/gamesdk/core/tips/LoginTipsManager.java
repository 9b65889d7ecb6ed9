/*
 * Holds one configured number of seconds, default 3. It serves as both the auto-login tip display
 * time and the auto-login countdown.
 */
package cn.uc.gamesdk.core.tips;

/**
 * 自动登录提示的展示时长（秒），由系统配置 loginTipsShowTime 下发，也是自动登录的倒计时长。
 */
public class LoginTipsManager {

	private static int showTime = 3;

	public static synchronized void setShowTime(int seconds) {
		showTime = seconds;
	}

	/**
	 * @return 自动登录倒计时长（秒），不大于 0 时不倒计时
	 */
	public static synchronized int getAutoLoginElapse() {
		return showTime;
	}
}
