package cn.uc.gamesdk.lib.util.text;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 取值工具：对象为 null 或键不存在时返回默认值
 */
public class JsonUtils {

	public static String optString(JSONObject obj, String key, String def) {
		return (obj == null || obj.isNull(key)) ? def : obj.optString(key, def);
	}

	public static int optInt(JSONObject obj, String key, int def) {
		return obj == null ? def : obj.optInt(key, def);
	}

	public static long optLong(JSONObject obj, String key, long def) {
		return obj == null ? def : obj.optLong(key, def);
	}

	public static JSONArray optJSONArray(JSONObject obj, String key, JSONArray def) {
		JSONArray array = obj == null ? null : obj.optJSONArray(key);
		return array == null ? def : array;
	}
}
