/*
 * Wraps android.util.Log so that every tag becomes the module prefix, a colon and the caller's
 * tag, and every message starts with the method name. stat and event use the fixed tags "stat" and
 * "event". report folds the module version, category and level into the message. Calling init
 * changes the prefix for all later calls.
 */
package cn.uc.gamesdk.lib.log;

import android.util.Log;

/**
 * SDK 日志：按级别输出到 android.util.Log，另有统计、事件和错误上报三类记录。
 */
public class SdkLogger {

	/**
	 * This is the prefix until init runs, so the tag "ApiClient" logs as "gamesdk:ApiClient".
	 */
	private static String module = "gamesdk";

	/**
	 * @param moduleName 模块名，作为日志 tag 的前缀
	 */
	public static void init(String moduleName) {
		module = moduleName;
	}

	public static void debug(String tag, String method, String msg) {
		Log.d(tag(tag), method + ": " + msg);
	}

	public static void info(String tag, String method, String msg) {
		Log.i(tag(tag), method + ": " + msg);
	}

	public static void warn(String tag, String method, String msg) {
		Log.w(tag(tag), method + ": " + msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(tag(tag), method + ": " + msg);
	}

	public static void logError(String tag, String method, String msg, Throwable t) {
		Log.e(tag(tag), method + ": " + msg, t);
	}

	/**
	 * 统计计数。
	 * @param eventId 统计项
	 */
	public static void stat(String eventId, String arg1, String arg2) {
		// The three values are joined with single spaces, so empty extras leave trailing spaces,
		// e.g. "st_x" followed by two spaces.
		Log.i(tag("stat"), eventId + " " + arg1 + " " + arg2);
	}

	/**
	 * 事件记录。
	 * @param eventId 事件
	 * @param action 动作，如 enter、cost
	 */
	public static void event(String eventId, String action, String extra) {
		Log.i(tag("event"), eventId + " " + action + " " + extra);
	}

	/**
	 * 错误上报。
	 * @param category 类别，如 json、io、INNER
	 * @param t 异常，可为 null
	 * @param level 级别
	 * @param mve 模块版本
	 */
	public static void report(String tag, String method, String category, String msg, Throwable t, int level,
			String mve) {
		// With mve "1", category "io" and level 2 the message reads "[1][io][2] post: msg". A null
		// t logs without a stack trace.
		Log.e(tag(tag), "[" + mve + "][" + category + "][" + level + "] " + method + ": " + msg, t);
	}

	private static String tag(String tag) {
		return module + ":" + tag;
	}
}
