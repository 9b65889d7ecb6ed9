package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡与运营商信息
 */
public class TelephonyUtil {

	public static boolean isSimReady(Context context) {
		return manager(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * @return SIM 卡运营商的 MCC+MNC，不可用时为空串
	 */
	public static String getSimOperator(Context context) {
		return manager(context).getSimOperator();
	}

	private static TelephonyManager manager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
