package cn.uc.gamesdk.lib.util;

import cn.uc.gamesdk.lib.util.device.DeviceUtil;

/**
 * 应用安装检查，同 DeviceUtil.isAppInstalled
 */
public class PackageUtil {

	public static boolean isInstalled(String packageName) {
		return DeviceUtil.isAppInstalled(packageName);
	}
}
