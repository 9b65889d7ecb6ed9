/*
 * Singleton that holds the event names allowed to reach the server. Config parsing refills the
 * shared set in place. submit checks membership and then passes the event, with an empty JSON
 * body, to ExternalDataCtrl.
 */
package cn.uc.gamesdk.core.stat.event;

import cn.uc.gamesdk.core.externaldata.ExternalDataCtrl;
import cn.uc.gamesdk.lib.log.SdkLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 需要提交到服务器的事件集合（由系统配置 submitEvents 下发），以及事件的提交。
 */
public class EventSubmitStore {

	private static final String TAG = "EventSubmitStore";
	private static EventSubmitStore instance;
	/**
	 * The set is synchronized because config parsing may fill it while submit reads it on another
	 * thread. Iterating over it still needs a lock on the set.
	 */
	private final Set<String> submitEvents = Collections.synchronizedSet(new HashSet<String>());

	public static synchronized EventSubmitStore getInstance() {
		if (instance == null) {
			instance = new EventSubmitStore();
		}
		return instance;
	}

	/**
	 * @return 配置的事件集合，配置解析时就地清空并重新填充
	 */
	public Set<String> getSubmitEvents() {
		return submitEvents;
	}

	/**
	 * 事件在配置的集合中时，以事件名为类别提交到服务器，否则只记录日志
	 */
	public void submit(String event) {
		if (submitEvents.contains(event)) {
			ExternalDataCtrl.submitData(event, new JSONObject());
		} else {
			SdkLogger.debug(TAG, "submit", "未配置提交的事件:" + event);
		}
	}
}
