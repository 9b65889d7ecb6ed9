/*
 * Sends game-provided data to the server without blocking the caller. The JSON object and its
 * category are wrapped into a request body, sent with the session id to the "ucid.game.gameData"
 * service, and only a failed response is logged.
 */
package cn.uc.gamesdk.core.externaldata;

import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.net.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据收集_外部调用
 */
public class ExternalDataCtrl {
	
    protected static final String TAG = "ExternalDataCtrl";
	
	/**
	 * 发送游戏数据到服务器
	 * @param category:服务器定义的字段
	 * @param obj:一个json对象(key-value形式),可以是纯的k-v,也可以是其他json对象(value为jsonObj，客户端不对内容做校验，服务端自己处理)
	 */
	public static void submitData(String category, JSONObject obj) {
		RequestParams params = new RequestParams();
		params.setSid(SdkGlobals.sid);
		
		try {
			// If building the body throws, the request is still sent, with the session id but no
			// data.
			params.setData(buildParams(category, obj));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String verInfo = "core_4.1.4";
		
		String service = "ucid.game.gameData";
		ApiClient.requestAsync(service, params, new Callback<HttpResponse>() {
			
			@Override
			public void callback(Integer status, HttpResponse result) {
				// The instanceof test also rules out a null result; successful responses are
				// ignored.
				if(result instanceof HttpResponse && !result.isSuccess()) {
					SdkLogger.error(
							TAG,
							"submitExternalData",
							"游戏数据收集接口出错,"
									+ "出错代码:" + result.getCode()
									+ ",出错信息:" + result.getMessage());
				}
			}
		}, verInfo);

	}
	
	private static JSONObject buildParams(String category, JSONObject obj) throws JSONException {
		JSONObject params = new JSONObject();
		// The caller's object is placed as-is under "content"; with org.json, putting a null value
		// leaves the key out.
		params.put("content", obj);
		params.put("category", category);
		
		return params;
	}
}
