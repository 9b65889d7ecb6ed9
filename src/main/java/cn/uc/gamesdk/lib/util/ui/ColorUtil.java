package cn.uc.gamesdk.lib.util.ui;

import android.graphics.Color;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 颜色工具
 */
public class ColorUtil {

	/**
	 * @param color 如 #282828、#4c000000
	 * @return 颜色值，格式不对时为透明
	 */
	public static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			SdkLogger.error("ColorUtil", "parseColor", "颜色格式不对: " + color);
			return Color.TRANSPARENT;
		}
	}
}
