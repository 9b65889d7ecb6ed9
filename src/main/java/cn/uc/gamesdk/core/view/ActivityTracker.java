/*
 * Eager singleton that holds the foreground Activity through a WeakReference, so the tracked
 * Activity can still be garbage collected. Every access is synchronized.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 记录当前在前台的 Activity，由 ApplicationWatcher 更新。
 */
public class ActivityTracker {

	private static final ActivityTracker instance = new ActivityTracker();
	private WeakReference<Activity> current = new WeakReference<Activity>(null);

	public static ActivityTracker getInstance() {
		return instance;
	}

	/**
	 * @return 当前前台的 Activity，没有时为 null
	 */
	public synchronized Context getCurrentContext() {
		return current.get();
	}

	synchronized void setCurrent(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	/**
	 * 记录的正是这个 Activity 时清除。
	 */
	synchronized void clear(Activity activity) {
		// Identity check. A late destroy of an older Activity must not clear a newer one that has
		// already resumed.
		if (current.get() == activity) {
			current = new WeakReference<Activity>(null);
		}
	}
}
