/*
 * Checks how OrientCtrl.applyConfig settles whether the game's pid is whitelisted, and which
 * orientation settings follow from that. A whitelist in the config decides first, then a saved
 * list, then the packaged one. orientConfig is only read into unifiedLands and businessConfig when
 * the game is not whitelisted. Those static fields and inWhiteList carry over between tests, so
 * setUp resets them. tearDown deletes the saved list file, because its presence changes which list
 * isInLocalWhiteList consults.
 */
package cn.uc.gamesdk.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.lib.common.SdkGlobals;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrientCtrlTest {

	@Before
	public void setUp() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
		// These are the values a fresh class load gives, so no test's outcome leaks into the next.
		OrientCtrl.inWhiteList = false;
		OrientCtrl.unifiedLands = -1;
		OrientCtrl.businessConfig = new JSONArray();
	}

	@After
	public void tearDown() throws Exception {
		// remove the saved list so the packaged list is read again
		savedList().delete();
	}

	/** The saved list, whose path is fixed when the class loads */
	private static File savedList() throws Exception {
		// WHITE_LIST_FILE is private, so reflection reads it; as a static field it is read with a
		// null receiver.
		Field f = OrientCtrl.class.getDeclaredField("WHITE_LIST_FILE");
		f.setAccessible(true);
		return new File((String) f.get(null));
	}

	@Test
	public void packagedListDecidesWhenConfigHasNoList() throws Exception {
		// 100002 is on the packaged list, and tearDown has removed any saved list, so only the
		// packaged list can decide here.
		SdkGlobals.pid = 100002;
		OrientCtrl.applyConfig(new JSONObject("{\"orientConfig\":{\"unifiedLands\":1}}"));
		assertTrue(OrientCtrl.inWhiteList);
		// a whitelisted game ignores the orientation config
		assertEquals(-1, OrientCtrl.unifiedLands);
	}

	@Test
	public void configListIsSavedAndReplacesTheOldOne() throws Exception {
		SdkGlobals.pid = 7;
		// pid 7 is in this list, so the game becomes whitelisted and the list is written to the
		// file that isInLocalWhiteList then reads.
		OrientCtrl.applyConfig(new JSONObject("{\"orientWhiteList\":[8,7]}"));
		assertTrue(OrientCtrl.inWhiteList);
		assertTrue(OrientCtrl.isInLocalWhiteList());
		// a later list without the game ends its place; a list that is no array saves none
		OrientCtrl.applyConfig(new JSONObject("{\"orientWhiteList\":[8]}"));
		assertFalse(OrientCtrl.inWhiteList);
		// Saving a list that contains 7 first means the null list that follows must undo a
		// positive answer, not merely leave a negative one.
		OrientCtrl.applyConfig(new JSONObject("{\"orientWhiteList\":[7]}"));
		OrientCtrl.applyConfig(new JSONObject("{\"orientWhiteList\":null}"));
		assertFalse(OrientCtrl.inWhiteList);
		assertFalse(OrientCtrl.isInLocalWhiteList());

		// the packaged list no longer counts once a list is saved; lines that are no number are skipped
		OrientCtrl.saveWhiteList(new JSONArray("[\"x\",100002]"));
		// pid is still 7 here and the new saved list lacks it; "x" is skipped and only 100002
		// counts.
		assertFalse(OrientCtrl.isInLocalWhiteList());
		SdkGlobals.pid = 100002;
		assertTrue(OrientCtrl.isInLocalWhiteList());
	}

	@Test
	public void orientConfigIsReadWhenNotWhitelisted() throws Exception {
		SdkGlobals.pid = 5;
		OrientCtrl.applyConfig(new JSONObject("{\"orientConfig\":{\"unifiedLands\":0}}"));
		assertFalse(OrientCtrl.inWhiteList);
		assertEquals(0, OrientCtrl.unifiedLands);

		// -1: orientation per business
		OrientCtrl.applyConfig(new JSONObject(
				"{\"orientConfig\":{\"unifiedLands\":-1,\"businessConfig\":[{\"business\":\"pay\",\"orientation\":1}]}}"));
		assertEquals(-1, OrientCtrl.unifiedLands);
		// businessConfig holds the array exactly as the config gave it, read only because
		// unifiedLands is -1.
		assertEquals("pay", OrientCtrl.businessConfig.getJSONObject(0).getString("business"));
	}

	@Test
	public void unreadableSavedListMeansNotWhitelisted() throws Exception {
		SdkGlobals.pid = 100002;
		// a folder where the saved list should be: it exists but can't be read
		assertTrue(savedList().mkdirs());
		// With the saved list unreadable the answer is false even for a packaged-list pid, so the
		// orientation config is applied.
		OrientCtrl.applyConfig(new JSONObject("{\"orientConfig\":{\"unifiedLands\":1}}"));
		assertFalse(OrientCtrl.inWhiteList);
		assertEquals(1, OrientCtrl.unifiedLands);
	}
}
