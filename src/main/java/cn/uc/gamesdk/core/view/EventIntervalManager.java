/*
 * Eager singleton that stores the eventInterval value from system config. It reads 0 until set.
 */
package cn.uc.gamesdk.core.view;

/**
 * 系统配置下发的事件间隔（eventInterval）。
 */
public class EventIntervalManager {

	private static final EventIntervalManager instance = new EventIntervalManager();
	private int interval;

	public static EventIntervalManager getInstance() {
		return instance;
	}

	public synchronized void setInterval(int interval) {
		this.interval = interval;
	}
}
