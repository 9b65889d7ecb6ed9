/*
 * Checks that the guide menu is built from the saved navigation config and follows later changes
 * to it. GuideController reads the config into GuideData, and GuideMenuView renders one
 * GuideItemView per menu entry with the given click listener. bind links the controller to that
 * view so refresh can rebuild it. highlight selects the item for a business and product id.
 */
package cn.uc.gamesdk.core.guide.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import cn.uc.gamesdk.core.navigation.data.NavigationConfig;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.model.GuideData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideControllerTest {

	@Test
	public void menuFollowsTheNavigationConfigAndHighlightsTheCurrentPage() {
		Context context = RuntimeEnvironment.getApplication();
		SdkGlobals.context = context;
		// Saved before the controller is made, so getGuideData reads these two entries.
		NavigationConfig.save("{\"menus\":[{\"productId\":\"p1\",\"business\":\"userCenter\",\"url\":\"http://a/uc\",\"name\":\"个人中心\"},"
				+ "{\"productId\":\"p2\",\"business\":\"gift\",\"url\":\"http://a/gift\",\"name\":\"礼包\"}]}");
		final View[] clicked = new View[1];
		GuideController controller = new GuideController(context, null);
		GuideData data = controller.getGuideData();
		GuideMenuView menu = new GuideMenuView(context, data, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = v;
			}
		});
		controller.bind(menu, data);

		// a config that arrives later shows after refresh
		NavigationConfig.save("{\"menus\":[{\"productId\":\"p2\",\"business\":\"gift\",\"url\":\"http://a/gift\",\"name\":\"礼包\"},"
				+ "{\"productId\":\"p3\",\"business\":\"gift\",\"url\":\"http://a/gift2\",\"name\":\"新礼包\"}]}");
		// refresh makes the bound menu take the config saved after bind: p2 and p3 replace p1 and
		// p2.
		controller.refresh();
		assertEquals(2, menu.getChildCount());
		GuideItemView second = (GuideItemView) menu.getChildAt(1);
		assertEquals("新礼包", second.getText().toString());

		menu.highlight("gift", "p3");
		assertFalse(menu.getChildAt(0).isSelected());
		assertTrue(second.isSelected());
		// With no product id the first item of the business is selected; both entries are gift and
		// child 0 is p2.
		menu.highlight("gift", null);
		assertTrue(menu.getChildAt(0).isSelected());

		second.performClick();
		// The listener receives the item view itself, whose getItem gives the entry's url.
		assertSame(second, clicked[0]);
		assertEquals("http://a/gift2", second.getItem().getUrl());
	}
}
