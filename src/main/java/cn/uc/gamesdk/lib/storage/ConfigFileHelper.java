package cn.uc.gamesdk.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;
import cn.uc.gamesdk.lib.common.SdkGlobals;

/**
 * 记录系统配置的刷新时间，判断是否到了再次刷新的时候
 */
public class ConfigFileHelper {
	private static final String FILE_NAME = "ucgamesdk_config_file";
	private static final String KEY_REFRESH_TIME = "refreshTime";
	/** 刷新间隔：一天 */
	private static final long REFRESH_INTERVAL = 24L * 60 * 60 * 1000;

	/**
	 * @return 从未刷新或上次刷新已超过一天时返回 true
	 */
	public static boolean shouldRefresh(Context context) {
		long last = prefs(context).getLong(KEY_REFRESH_TIME, 0L);
		return System.currentTimeMillis() - last >= REFRESH_INTERVAL;
	}

	/**
	 * 记下本次刷新时间
	 */
	public static void markRefreshed() {
		prefs(SdkGlobals.context).edit().putLong(KEY_REFRESH_TIME, System.currentTimeMillis()).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
}
