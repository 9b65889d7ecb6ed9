package cn.uc.gamesdk.lib.util.net;

/**
 * 网络请求超时(毫秒)，系统配置的 connectTimeout 节点可覆盖
 */
public class NetConfig {

	/** 直连时的超时 */
	public static int normalTimeout = 15000;

	/** 经代理时的超时 */
	public static int proxyTimeout = 30000;
}
