/*
 * Static, synchronized map from scope to base url, filled through setHost. getServiceUrl takes the
 * scope from the text before the first dot of a service name and falls back to the "api" scope.
 */
package cn.uc.gamesdk.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端地址表：按 scope 保存 url，由系统配置的 host 节点(及登录应答的 yyhost)填入
 */
public class HostConfig {

	/** system.config 等系统接口所用的 scope，其他 scope 未配置时也用它 */
	private static final String API_SCOPE = "api";

	private static final Map<String, String> hosts = new HashMap<String, String>();

	public static synchronized void setHost(String scope, String url) {
		hosts.put(scope, url);
	}

	public static synchronized String getUrl(String scope) {
		return hosts.get(scope);
	}

	public static String getApiHost() {
		return getUrl(API_SCOPE);
	}

	/**
	 * 接口的地址：接口名第一段(如 ucid.user.login 的 ucid)对应 scope 的 url，没有时用 api 的 url；
	 * 给出版本时附在地址后
	 */
	public static String getServiceUrl(String service, String version) {
		// "ucid.user.login" with no "ucid" entry uses the "api" url. A name with no dot, or a
		// leading dot such as ".x", goes straight to "api". With version "2" the url gets "?v=2"
		// appended. If neither scope is set the result is null and no version is added.
		int dot = service.indexOf('.');
		String url = dot > 0 ? getUrl(service.substring(0, dot)) : null;
		if (url == null) {
			url = getApiHost();
		}
		if (url != null && version != null) {
			url = url + "?v=" + version;
		}
		return url;
	}
}
