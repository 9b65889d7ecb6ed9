/*
 * Static helpers that pass login-flow events and st_ statistic keys on to SdkLogger, filling the
 * unused arguments with empty strings.
 */
package cn.uc.gamesdk.lib.log;

/**
 * 客户端事件与统计上报：LW_ 开头的登录流程事件，st_ 开头的统计项。
 */
public class ErrorReporter {

	/**
	 * @param code LW_ 流程事件
	 */
	public static void report(String code) {
		SdkLogger.event(code, "", "");
	}

	/**
	 * @param statKey st_ 统计项
	 */
	public static void recordClick(String statKey) {
		SdkLogger.stat(statKey, "", "");
	}

	/**
	 * @param statKey st_ 统计项
	 * @param flag 附带的标记
	 */
	public static void recordStat(String statKey, boolean flag) {
		// The flag is sent as the text "true" or "false" in the first argument slot.
		SdkLogger.stat(statKey, String.valueOf(flag), "");
	}
}
