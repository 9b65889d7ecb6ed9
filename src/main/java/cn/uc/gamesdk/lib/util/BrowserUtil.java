package cn.uc.gamesdk.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 用系统浏览器打开网址；外部存储检查
 */
public class BrowserUtil {
	private static final String TAG = "BrowserUtil";

	public static void open(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			SdkLogger.error(TAG, "open", "没有可以打开网址的应用: " + url);
		}
	}

	/**
	 * @return 外部存储已挂载且可写时返回 true
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
