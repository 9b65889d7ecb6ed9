/*
 * Checks ActivityUtil.canFinish against the app's process importance as Robolectric's
 * ActivityManager shadow reports it. While the app is in the foreground, finishing is allowed.
 * Once the process is listed as cached, canFinish refuses until prepareFinish is called. The first
 * canFinish after that is allowed, and the permission is then spent.
 */
package cn.uc.gamesdk.core.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;

import cn.uc.gamesdk.lib.common.SdkGlobals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

	@Test
	public void inTheBackgroundOnlyAPreparedFinishIsAllowedOnce() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		assertTrue(ActivityUtil.canFinish());

		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		process.pid = android.os.Process.myPid();
		process.processName = SdkGlobals.context.getPackageName();
		ActivityManager am = (ActivityManager) SdkGlobals.context.getSystemService(Context.ACTIVITY_SERVICE);
		// The single process entry carries this app's pid and package name, with cached
		// importance.
		Shadows.shadowOf(am).setProcesses(Collections.singletonList(process));

		assertFalse(ActivityUtil.canFinish());
		ActivityUtil.prepareFinish();
		assertTrue(ActivityUtil.canFinish());
		// With no new prepareFinish, the next call is refused again.
		assertFalse(ActivityUtil.canFinish());
	}
}
