/*
 * Data pairing a sid with an entered alpha code. Each toJson call builds a new object and leaves
 * out any value that is still null.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.verifyAlpha 的参数
 */
public class VerifyAlphaParams extends JsonParams {

	private String sid;

	private String alphaCode;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setAlphaCode(String alphaCode) {
		this.alphaCode = alphaCode;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("alphaCode", alphaCode);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
