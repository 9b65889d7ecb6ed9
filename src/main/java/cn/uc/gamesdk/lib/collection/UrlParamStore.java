/*
 * Extra URL parameters for each page, keyed by page. put replaces a page's whole map instead of
 * merging, and clear drops every page.
 */
package cn.uc.gamesdk.lib.collection;

import java.util.HashMap;
import java.util.Map;

/**
 * H5 页面的附加 URL 参数，按页面 key 保存。
 */
public class UrlParamStore {

	private static final Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

	public static synchronized void put(String key, Map<String, String> param) {
		params.put(key, param);
	}

	public static synchronized void clear() {
		params.clear();
	}
}
