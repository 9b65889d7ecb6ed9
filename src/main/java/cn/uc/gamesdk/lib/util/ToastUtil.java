package cn.uc.gamesdk.lib.util;

import java.io.IOException;
import java.io.InputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;
import cn.uc.gamesdk.lib.common.SdkGlobals;

/**
 * 提示与应用状态工具，均基于 SdkGlobals.context
 */
public class ToastUtil {

	public static Context getContext() {
		return SdkGlobals.context;
	}

	/**
	 * 显示短提示，非主线程调用时转到主线程
	 */
	public static void show(final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(SdkGlobals.context, msg, Toast.LENGTH_SHORT).show();
		} else {
			SdkGlobals.handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SdkGlobals.context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 打开 assets 下的文件
	 *
	 * @param path 相对 assets 的路径
	 */
	public static InputStream openAsset(String path) throws IOException {
		return SdkGlobals.context.getAssets().open(path);
	}

	/**
	 * @return 本进程不在前台时返回 true
	 */
	public static boolean isBackground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * 应用回到前台后才可以展示界面
	 */
	public static boolean isAppReady() {
		return !isBackground();
	}

	/**
	 * @return 系统保留已停止的 Activity 时返回 true（开发者选项“不保留活动”关闭）
	 */
	public static boolean isKeepActivity() {
		return Settings.Global.getInt(SdkGlobals.context.getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 0;
	}
}
