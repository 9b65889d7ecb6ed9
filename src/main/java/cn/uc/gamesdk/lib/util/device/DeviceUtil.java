package cn.uc.gamesdk.lib.util.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 设备上的应用与安装包信息
 */
public class DeviceUtil {

	/**
	 * @param packageName 包名，为空时返回 false
	 */
	public static boolean isAppInstalled(String packageName) {
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}
		try {
			SdkGlobals.context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @param apkPath 安装包文件路径
	 * @return 安装包的版本号，无法读取时为 -1
	 */
	public static int getApkVersionCode(String apkPath) {
		PackageInfo info = SdkGlobals.context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? -1 : info.versionCode;
	}
}
