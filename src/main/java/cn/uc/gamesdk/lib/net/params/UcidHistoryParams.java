/*
 * This request has no fields, so toJson returns a new empty object and ApiClient sends it as
 * "data":{}.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONObject;

/**
 * ucid.user.ucidHistory 的参数(无内容)
 */
public class UcidHistoryParams extends JsonParams {

	@Override
	public JSONObject toJson() {
		return new JSONObject();
	}
}
