/*
 * Data carrying only the sid. toJson returns a new object each time, which is empty when the sid
 * is null, because put with null removes the key.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.bind.verify 的参数
 */
public class VerifyTicketParams extends JsonParams {

	private String sid;

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
