/*
 * A lazily created, process-wide singleton. ApiClient stores successful replies by service name,
 * and callers read them back, optionally removing each so it is used only once. A new success for
 * the same service replaces the old one. Every access is synchronized on the instance.
 */
package cn.uc.gamesdk.lib.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 按接口名缓存的成功应答(进程内)
 */
public class CacheManager {

	private static CacheManager instance;

	private final Map<String, HttpResponse> responses = new HashMap<String, HttpResponse>();

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * @param remove 取出后是否从缓存删除
	 * @return 缓存的应答，没有时为 null
	 */
	public synchronized HttpResponse getResponse(String service, boolean remove) {
		return remove ? responses.remove(service) : responses.get(service);
	}

	synchronized void putResponse(String service, HttpResponse response) {
		responses.put(service, response);
	}
}
