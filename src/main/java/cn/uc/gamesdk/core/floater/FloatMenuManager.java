/*
 * Holds the float menu config in static fields. Setters store the server values, while FloatWidget
 * reads the timing fields directly and asks getShownMenuItems for the items to list.
 */
package cn.uc.gamesdk.core.floater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 悬浮菜单的配置（floatConfig）：菜单项及其开关、翻转手势、贴边与变透明的时间。
 */
public class FloatMenuManager {

	/** 菜单项开关，未下发开关的项显示 */
	private static final Map<String, Boolean> switches = new HashMap<String, Boolean>();

	/** 菜单项，每项为 {"key":..,"name":..} */
	private static JSONArray showMenuItems = new JSONArray();

	private static int rotateUpwardHold;
	private static float rotateUpwardZ;
	private static float rotateDownwardZ;

	/** 松手时离屏幕边缘不到此距离（dp）即贴边 */
	static volatile int minToSide = 10;

	/** 无操作多少秒后贴边 */
	static volatile int timeToSide = 8;

	/** 无操作多少秒后变半透明 */
	static volatile int timeToTransparent = 8;

	/**
	 * A later call for the same key overwrites the earlier one, and only an explicit false hides
	 * an item.
	 */
	public static synchronized void setSwitch(String key, boolean on) {
		switches.put(key, on);
	}

	public static synchronized void setRotateConfig(int upwardHold, float upwardZ, float downwardZ) {
		rotateUpwardHold = upwardHold;
		rotateUpwardZ = upwardZ;
		rotateDownwardZ = downwardZ;
	}

	/**
	 * Not locked: the fields are volatile, so a reader on another thread sees the newest value.
	 */
	public static void setMinToSide(int dip) {
		minToSide = dip;
	}

	public static void setTimeToSide(int seconds) {
		timeToSide = seconds;
	}

	public static void setTimeToTransparent(int seconds) {
		timeToTransparent = seconds;
	}

	public static synchronized void setShowMenuItems(JSONArray items) {
		showMenuItems = items;
	}

	/**
	 * @return 开关未关闭的菜单项，按下发顺序
	 */
	static synchronized List<JSONObject> getShownMenuItems() {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < showMenuItems.length(); i++) {
			JSONObject item = showMenuItems.optJSONObject(i);
			// A key absent from switches gives null, which is not FALSE, so that item shows.
			// Entries that are not JSON objects are skipped.
			if (item != null && !Boolean.FALSE.equals(switches.get(item.optString("key")))) {
				items.add(item);
			}
		}
		return items;
	}
}
