/*
 * An immutable reply built either by parse from server text or by error and failure for local
 * outcomes. The accessors read flags from the optional data object and its notifyInfo child and
 * treat missing data as empty, so they also work on failed replies whose data is null.
 */
package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答：{"code":int,"msg":str,"data":{..}}，code 为 1 时表示成功
 */
public class HttpResponse {

	/**
	 * Only this code makes isSuccess true. Local codes such as -3, 0 or 99 all count as failures.
	 */
	static final int CODE_SUCCESS = 1;
	/** 应答不是服务端协议格式 */
	static final int CODE_BAD_REPLY = 99;
	/** sid 无效或已过期 */
	static final int CODE_SID_INVALID = 11;

	private final int code;
	private final String message;
	private final JSONObject data;

	private HttpResponse(int code, String message, JSONObject data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	/**
	 * 解析服务端返回的文本，格式不对时得到 code 99 的失败应答
	 */
	static HttpResponse parse(String text) {
		try {
			// getInt also accepts a numeric string such as "1". A code that is not a number lands
			// in the catch as 99, and so does text that is not a JSON object. A missing msg
			// becomes "", and data that is missing or not an object becomes null.
			JSONObject json = new JSONObject(text);
			if (!json.has("code")) {
				return error(CODE_BAD_REPLY, "服务器返回数据有误");
			}
			return new HttpResponse(json.getInt("code"), json.optString("msg", ""),
					json.optJSONObject("data"));
		} catch (JSONException e) {
			return error(CODE_BAD_REPLY, "服务器返回数据有误");
		}
	}

	public static HttpResponse error(int code, String message) {
		return new HttpResponse(code, message, null);
	}

	/**
	 * 只带提示信息的失败应答
	 */
	public static HttpResponse failure(String message) {
		// Code 0 is neither 1 nor 11, so both isSuccess and isSidInvalid return false.
		return new HttpResponse(0, message, null);
	}

	public int getCode() {
		return code;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public String getMessage() {
		return message;
	}

	public JSONObject getData() {
		return data;
	}

	/**
	 * sid 已失效（刷新登录时服务端的应答码）
	 */
	public boolean isSidInvalid() {
		return code == CODE_SID_INVALID;
	}

	/**
	 * 登录应答：游戏在内测中（data.isAlpha 为 1），需先验证内测码
	 */
	public boolean isAlphaTest() {
		// This needs data to be present and isAlpha to be exactly 1; missing data gives false.
		return data != null && data.optInt("isAlpha") == 1;
	}

	/**
	 * 登录应答：游戏已开服（data.isServerOpen 为 1，没有该项时视为已开服）
	 */
	public boolean isServerOpen() {
		// Missing data, a missing key or a value that is not a number all count as open, because
		// optInt falls back to 1. Only another number, such as 0, means closed.
		return data == null || data.optInt("isServerOpen", 1) == 1;
	}

	/**
	 * 登录应答中的提示（data.notifyInfo 的 show）
	 */
	public NotifyInfo getNotifyInfo() {
		return new NotifyInfo(notifyInfo().optInt("show") == 1);
	}

	/**
	 * 提示是否为强制提示（data.notifyInfo 的 force）
	 */
	public boolean isForceNotify() {
		return notifyInfo().optInt("force") == 1;
	}

	/**
	 * 提示文字（data.notifyInfo 的 content）
	 */
	public String getNotifyContent() {
		return notifyInfo().optString("content");
	}

	private JSONObject notifyInfo() {
		JSONObject info = data == null ? null : data.optJSONObject("notifyInfo");
		// An empty object stands in for missing data or notifyInfo, so show and force read as 0
		// and content reads as "".
		return info == null ? new JSONObject() : info;
	}

	public static class NotifyInfo {
		/** 是否展示登录提示 */
		public final boolean show;

		NotifyInfo(boolean show) {
			this.show = show;
		}
	}

	/**
	 * 应答的完整 JSON：{"code":..,"msg":..,"data":..}
	 */
	public JSONObject toJson() {
		// put with a null value removes the key, so replies with null data, such as those from
		// error, serialize with no "data" key.
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", message);
			json.put("data", data);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}

	/**
	 * This gives the same JSON as toJson, as one line of text for logs.
	 */
	public String toLogString() {
		return toJson().toString();
	}
}
