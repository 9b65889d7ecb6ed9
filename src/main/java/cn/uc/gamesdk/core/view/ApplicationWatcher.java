/*
 * Registers itself once as the application's lifecycle callback and keeps ActivityTracker up to
 * date. Resume records the Activity as current, and destroy clears it only if it is still current.
 * All other callbacks do nothing. start has effect only after SdkGlobals.application is set.
 */
package cn.uc.gamesdk.core.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 监听应用内各 Activity 的生命周期，把前台的 Activity 交给 ActivityTracker。
 */
public class ApplicationWatcher implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = "ApplicationWatcher";
	private static final ApplicationWatcher instance = new ApplicationWatcher();
	private boolean started = false;

	public static ApplicationWatcher getInstance() {
		return instance;
	}

	/**
	 * 在 SdkGlobals.application 上注册，只注册一次。
	 */
	public synchronized void start() {
		// While application is null, nothing is registered and started stays false, so a later
		// start call can try again.
		if (!started && SdkGlobals.application != null) {
			SdkGlobals.application.registerActivityLifecycleCallbacks(this);
			started = true;
			SdkLogger.debug(TAG, "start", "开始监听Activity生命周期");
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Resume, rather than create or start, marks the current Activity. The tracker therefore
		// follows whichever Activity last came to the foreground.
		ActivityTracker.getInstance().setCurrent(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityTracker.getInstance().clear(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
