package cn.uc.gamesdk.lib.util.network;

import android.content.Context;

import cn.uc.gamesdk.lib.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络类型到名称的映射(系统配置的 netMapping 节点)及网络可用判断
 */
public class NetMappingConfig {

	private static Map<Integer, String> mapping = new HashMap<Integer, String>();

	public static synchronized void setMapping(Map<Integer, String> netMapping) {
		mapping = netMapping;
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
