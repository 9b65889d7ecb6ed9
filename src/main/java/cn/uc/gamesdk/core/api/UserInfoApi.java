/*
 * Answers user-info commands. GetSid returns the session id in the Bundle right away. The three
 * query commands map to a service name, send it with empty data through CommonCtrl.callServer on a
 * worker thread, and report through MiscApi.answer, while call returns status 0 at once.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.control.CommonCtrl;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息指令，没有参数。GetSid 在返回的 Bundle 的 sid 中给出当前会话 id；IsUCVip、GetUCVipInfo、
 * GetUCZoneFriendList 在后台向服务器查询，以 0 和应答数据的 JSON 文本回调游戏，失败时以 -2 和原因回调。
 */
public class UserInfoApi implements ICall {

	private static final String TAG = "UserInfoApi";

	@Override
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, final UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		String service;
		switch (operationCode) {
			case GetSid:
				Bundle result = MiscApi.result(0, null);
				// Read directly from SdkGlobals, so this is whatever session the last login
				// stored.
				result.putString("sid", SdkGlobals.sid);
				return result;
			case IsUCVip:
				service = "ucid.user.isUCVip";
				break;
			case GetUCVipInfo:
				service = "ucid.user.getUCVipInfo";
				break;
			case GetUCZoneFriendList:
				service = "ucid.user.getUCZoneFriendList";
				break;
			default:
				return MiscApi.result(-2, operationCode.toString());
		}
		final JSONObject param = new JSONObject();
		try {
			param.put("service", service);
			// These queries send an empty data object; only the service name differs.
			param.put("data", new JSONObject());
		} catch (JSONException e) {
			return MiscApi.result(-2, e.getMessage());
		}
		// The thread is named after the service, which makes each query identifiable in thread
		// dumps.
		new Thread(service) {
			@Override
			public void run() {
				HttpResponse response = CommonCtrl.callServer(param);
				if (response.isSuccess()) {
					// The data is sent as its JSON text; a null data object arrives as the text
					// "null".
					MiscApi.answer(listener, 0, String.valueOf(response.getData()));
				} else {
					MiscApi.answer(listener, -2, response.getMessage());
				}
			}
		}.start();
		return MiscApi.result(0, null);
	}
}
