/*
 * Checks BaseConfig behaviour through UCLoginLayoutConfig. parseJson overlays a JSON object onto
 * an existing config, going into nested configs, and returns the config it filled, or null when a
 * value fails to convert. resolutionAdapt scales size fields to the screen, which @Config sets to
 * 360x640 dp at mdpi for that test.
 */
package cn.uc.gamesdk.core.widget.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.text.InputType;
import cn.uc.gamesdk.core.account.widget.config.UCLoginLayoutConfig;
import cn.uc.gamesdk.lib.common.SdkGlobals;

@RunWith(RobolectricTestRunner.class)
public class BaseConfigTest {

	@Test
	public void jsonOverridesOnlyTheKeysItHasAtEveryLevel() throws Exception {
		// These defaults stay wherever the JSON has no key for them, as width and bgNormalPath
		// show.
		UCLoginLayoutConfig config = new UCLoginLayoutConfig(-1, -1, 460, 430, "", "bg.9.png");
		config.titleConfig.text = "uc_login";
		config.titleConfig.textSize = 24;
		// Keys are spelled as the fields are, "visibile" included, and nested objects reach nested
		// configs two levels down.
		JSONObject json = new JSONObject("{\"height\":435,\"titleConfig\":{\"textSize\":30,\"visibile\":false},"
				+ "\"usernameInputWidgetConf\":{\"inputEditTextConfig\":{\"hint\":\"name\"}}}");

		assertSame(config, config.parseJson(json, config));
		assertEquals(435, config.height);
		assertEquals(460, config.width);
		assertEquals("bg.9.png", config.bgNormalPath);
		assertEquals(30, config.titleConfig.textSize);
		assertEquals("uc_login", config.titleConfig.text);
		assertFalse(config.titleConfig.visibile);
		assertEquals("name", config.usernameInputWidgetConf.inputEditTextConfig.hint);

		// a value of the wrong type fails the whole parse, so the caller falls back on its defaults
		assertNull(config.parseJson(new JSONObject("{\"titleConfig\":{\"textSize\":\"big\"}}"), config));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public void resolutionAdaptScalesSizesToTheShortSideButNotTypesOrSpecialSizes() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		UCLoginLayoutConfig config = new UCLoginLayoutConfig(-1, -1, 460, 430, "", "bg.9.png");
		config.titleLineConfig.width = -1;
		config.registerConfig.iconDirection = 2;
		config.thirdPartyConfig.iconMargin = 24;
		config.passwordInputWidgetConf.inputEditTextConfig.inputType = InputType.TYPE_CLASS_TEXT;
		config.passwordInputWidgetConf.inputEditTextConfig.textSize = 24;

		config.resolutionAdapt();

		// 360 / 480 = 0.75
		assertEquals(345, config.width);
		// Values of -1 are left alone, as leftMargin and titleLineConfig.width show.
		assertEquals(-1, config.leftMargin);
		assertEquals(-1, config.titleLineConfig.width);
		// 24 x 0.75 = 18, for a margin and a text size alike.
		assertEquals(18, config.thirdPartyConfig.iconMargin);
		assertEquals(18, config.passwordInputWidgetConf.inputEditTextConfig.textSize);
		// iconDirection and inputType are no sizes, so they keep 2 and TYPE_CLASS_TEXT.
		assertEquals(2, config.registerConfig.iconDirection);
		assertEquals(InputType.TYPE_CLASS_TEXT, config.passwordInputWidgetConf.inputEditTextConfig.inputType);
	}
}
