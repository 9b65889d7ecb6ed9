/*
 * Checks that AutoPromptHelper shows its prompts as a PromptTipsView window over the resumed game
 * activity, and that the welcome prompt removes itself. The dispatcher is registered and
 * ApplicationWatcher is told of the resume, so the helper has an activity to show on. Each show is
 * posted, so the looper is idled before the window list is read. SdkGlobals.isPrompting is true
 * while a prompt is up and false once it is gone.
 */
package cn.uc.gamesdk.core.tips.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.view.ApplicationWatcher;
import cn.uc.gamesdk.lib.common.SdkGlobals;

@RunWith(RobolectricTestRunner.class)
public class AutoPromptHelperTest {

	/** The prompt among the windows added to the window manager, or null */
	private static PromptTipsView shownPrompt() {
		// WindowManagerGlobal holds every view root added to the window manager; the first
		// attached PromptTipsView among them is returned.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root instanceof PromptTipsView && root.isAttachedToWindow()) {
				return (PromptTipsView) root;
			}
		}
		return null;
	}

	@Test
	public void promptShowsOnTheGameWindowAndTheWelcomeGoesAwayByItself() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CoreDispatcher.getInstance().register(game.getApplicationContext(), CoreDispatcher.MVE, null, null);
		ApplicationWatcher.getInstance().onActivityResumed(game);

		AutoPromptHelper.showLoginingPrompt("alice");
		shadowOf(Looper.getMainLooper()).idle();
		PromptTipsView prompt = shownPrompt();
		assertEquals("正在登录 alice ...", ((TextView) prompt.getChildAt(0)).getText().toString());
		assertTrue(SdkGlobals.isPrompting);

		AutoPromptHelper.showWelcomePrompt("alice");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("欢迎回来，alice", ((TextView) shownPrompt().getChildAt(0)).getText().toString());
		// After 3 seconds no prompt window is attached, the earlier prompt reports it is not
		// showing, and isPrompting is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shownPrompt());
		assertFalse(prompt.isTipShowing());
		assertFalse(SdkGlobals.isPrompting);
	}
}
