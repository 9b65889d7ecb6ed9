/*
 * Request parameters serialized by toJson into an object holding the two public fields. A null
 * field leaves its key out, because JSONObject.put with a null value removes the mapping.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.upSmsCodeLogin 的参数：已发出的上行短信内容和校验 key
 */
public class UpSmsLoginRequest extends JsonParams {
	public String smsContent;
	public String verifyKey;

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("smsContent", smsContent);
			json.put("verifyKey", verifyKey);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
