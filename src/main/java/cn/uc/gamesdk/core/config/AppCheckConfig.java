/*
 * Holds one shared, publicly replaceable list of package names to check for installation.
 */
package cn.uc.gamesdk.core.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要检测是否已安装的应用包名（checkAppList），每次下发时整体替换。
 */
public class AppCheckConfig {

	public static List<String> checkAppList = new ArrayList<String>();
}
