/*
 * Checks DrawableLoader.load: a nine-patch from the library's assets loads with its image width of
 * 16, the name "roundShape" gives a GradientDrawable, and a name with no asset gives null.
 */
package cn.uc.gamesdk.core.widget.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.drawable.GradientDrawable;
import cn.uc.gamesdk.lib.common.SdkGlobals;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {

	@Test
	public void loadsImagesFromTheLibraryAssetsAndDrawsTheRoundShape() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		assertEquals(16, DrawableLoader.load("conf/tipsBackground.9.png").getIntrinsicWidth());
		assertTrue(DrawableLoader.load("roundShape") instanceof GradientDrawable);
		assertNull(DrawableLoader.load("missing.png"));
	}
}
