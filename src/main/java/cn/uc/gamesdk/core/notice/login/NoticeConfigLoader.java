/*
 * Fetches the login notices for one timing off the calling thread. It hands back only those with
 * the matching scene that ConfigManager has not yet recorded as shown. Any timing other than
 * before-login is treated as after-login, both for the title and for the scene.
 */
package cn.uc.gamesdk.core.notice.login;

import cn.uc.gamesdk.core.notice.login.LoginNoticeController.ShowTimes;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按展示时机从 msg.notice.list 取未展示过的登录公告（登录前为 scene 1，登录后为 scene 2）。
 */
class NoticeConfigLoader {

	private static final String TAG = "NoticeConfigLoader";

	static String getTitle(String noticeType) {
		return ShowTimes.SHOW_BEFORE_LOGIN.equals(noticeType) ? "登录前公告" : "登录后公告";
	}

	/**
	 * 在新线程请求，callback 在该线程收到公告数组；失败或没有公告时收到 null。
	 */
	static void load(final String noticeType, final Callback<JSONArray> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// SHOW_AFTER_LOGIN, or any unknown string, gives scene 2.
				int scene = ShowTimes.SHOW_BEFORE_LOGIN.equals(noticeType) ? 1 : 2;
				JSONArray result = new JSONArray();
				try {
					JSONObject params = new JSONObject();
					params.put("sid", SdkGlobals.sid);
					HttpResponse response = ApiClient.request(HostConfig.getServiceUrl("msg.notice.list", "3.0"),
							"msg.notice.list", params.toString(), "core_4.1.4");
					// A failed response or missing data leaves msgs null, so the loop does nothing
					// and the callback receives null.
					JSONArray msgs = response.isSuccess() && response.getData() != null
							? response.getData().optJSONArray("msgs") : null;
					for (int i = 0; msgs != null && i < msgs.length(); i++) {
						JSONObject msg = msgs.getJSONObject(i);
						if (msg.optInt("scene") == scene
								&& !ConfigManager.getInstance().isNoticeShown(msg.optString("id"), msg.optInt("version"))) {
							result.put(msg);
						}
					}
				} catch (JSONException e) {
					// Messages collected before the bad entry stay in result and are still
					// delivered.
					SdkLogger.error(TAG, "load", "公告数据有误:" + e.getMessage());
				}
				// Always called once, on the worker thread, with code -2. An empty result becomes
				// null so callers test only one case. Switch to the main thread before touching
				// views.
				callback.callback(-2, result.length() == 0 ? null : result);
			}
		}).start();
	}
}
