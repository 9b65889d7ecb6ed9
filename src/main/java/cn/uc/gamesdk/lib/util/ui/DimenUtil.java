package cn.uc.gamesdk.lib.util.ui;

import cn.uc.gamesdk.lib.common.SdkGlobals;

/**
 * 尺寸换算
 */
public class DimenUtil {

	public static int dipToPx(int dip) {
		float density = SdkGlobals.context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}
}
