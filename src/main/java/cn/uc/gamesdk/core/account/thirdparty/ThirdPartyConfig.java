/*
 * Static registry of third-party login entries shared across the process. parse replaces the whole
 * map, and getInfo looks entries up by name.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统配置下发的第三方登录方式，按下发顺序以名称为键保存
 */
public class ThirdPartyConfig {
	public static Map<String, ThirdPartyInfo> infoMap = new LinkedHashMap<String, ThirdPartyInfo>();

	public static ThirdPartyInfo getInfo(String key) {
		return infoMap.get(key);
	}

	public static void parse(JSONArray config) {
		// The map is cleared first, so a null or empty array leaves no entries. Items without a
		// name are skipped. A later item with the same name replaces the earlier one but keeps its
		// original iteration position.
		infoMap.clear();
		if (config == null) {
			return;
		}
		for (int i = 0; i < config.length(); i++) {
			JSONObject item = config.optJSONObject(i);
			if (item != null && item.optString("name", "").length() > 0) {
				ThirdPartyInfo info = new ThirdPartyInfo(item);
				infoMap.put(info.getName(), info);
			}
		}
	}
}
