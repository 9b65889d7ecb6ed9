/*
 * Sends one server request built from a caller's JSON object. The optional "url" and "service"
 * fields choose the endpoint, and the "data" object becomes the request body with the current
 * session id added. A JSON error is logged and returned as a failure response rather than thrown.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用接口控制类
 */
public class CommonCtrl {

	private static final String TAG = "CommonCtrl";

	/**
	 * 调用http接口
	 */
	public static HttpResponse callServer(JSONObject paramObj) {

		HttpResponse httpResponse = null;
		String url = null;
		try {
			url = paramObj.optString("url", null);
			String service = paramObj.optString("service");
			
			JSONObject data = paramObj.optJSONObject("data");
			if(data == null){
				data = new JSONObject();
				SdkLogger.error(TAG, "callSdkServer", "paramObj 没有data传递");
			}
			// This overwrites any "sid" the caller already put in data, so the global session id
			// always wins.
			data.put("sid", SdkGlobals.sid);
			httpResponse = ApiClient.request(url,service, data.toString(), "core_4.1.4");
		} catch (JSONException e) {
			SdkLogger.report(TAG, "callSdkServer", "json", e.getMessage(), e, 2, "core_4.1.4");
			httpResponse = HttpResponse.failure("");
		}

		return httpResponse;
	}
}
