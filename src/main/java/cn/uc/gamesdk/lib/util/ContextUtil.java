package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Context 相关检查
 */
public class ContextUtil {

	/**
	 * @return 应用可以在其他应用之上显示窗口（悬浮窗权限）时返回 true
	 */
	public static boolean canShowWindow(Context context) {
		return Settings.canDrawOverlays(context);
	}
}
