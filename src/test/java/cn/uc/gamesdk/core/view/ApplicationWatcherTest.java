/*
 * Checks that after ApplicationWatcher.start, ActivityTracker's current context follows the
 * activity lifecycle: it is the resumed activity after setup, and null once that activity is
 * paused, stopped and destroyed.
 */
package cn.uc.gamesdk.core.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import cn.uc.gamesdk.lib.common.SdkGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWatcherTest {

	@Test
	public void trackerFollowsTheResumedActivity() {
		SdkGlobals.application = RuntimeEnvironment.getApplication();
		ApplicationWatcher.getInstance().start();

		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		assertSame(controller.get(), ActivityTracker.getInstance().getCurrentContext());
		// Only the state after the whole pause, stop and destroy chain is checked, not each step.
		controller.pause().stop().destroy();
		assertNull(ActivityTracker.getInstance().getCurrentContext());
	}
}
