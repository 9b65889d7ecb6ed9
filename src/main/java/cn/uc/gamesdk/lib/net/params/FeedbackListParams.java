/*
 * Data for the feedback-list request. Each toJson call copies sid and token into a new JSON
 * object, and either one left null is not sent.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.sogouFeedbackList 的参数
 */
public class FeedbackListParams extends JsonParams {

	private String sid;

	private String token;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("token", token);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
