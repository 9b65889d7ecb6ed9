package cn.uc.gamesdk.lib.util;

import android.content.Context;

/**
 * SIM 卡状态，同 TelephonyUtil.isSimReady
 */
public class SimUtil {

	public static boolean isSimAvailable(Context context) {
		return TelephonyUtil.isSimReady(context);
	}
}
