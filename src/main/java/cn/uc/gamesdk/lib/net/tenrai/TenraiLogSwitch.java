/*
 * Static, synchronized map from a log key to its switch. Setting the same key again replaces its
 * earlier value.
 */
package cn.uc.gamesdk.lib.net.tenrai;

import java.util.HashMap;
import java.util.Map;

/**
 * tenrai 服务各项日志的开关，由系统配置的 openTenraiLog 节点下发
 */
public class TenraiLogSwitch {

	private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

	public static synchronized void setEnabled(String key, boolean enabled) {
		switches.put(key, enabled);
	}
}
