package cn.uc.gamesdk.lib.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端应答：{"code":int,"msg":str,"data":{..}}，code 为 1 时表示成功
 */
public class HttpResponse {

	static final int CODE_SUCCESS = 1;
	/** 应答不是服务端协议格式 */
	static final int CODE_BAD_REPLY = 99;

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
	 * 应答的完整 JSON：{"code":..,"msg":..,"data":..}
	 */
	public JSONObject toJson() {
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

	public String toLogString() {
		return toJson().toString();
	}
}
