/*
 * Data shared by the third-party login flows: token, ticket, third-party uid and loginMode.
 * loginMode is always sent, as 0 if never set, while null strings are left out. Each toJson call
 * builds a new object from the current values.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝、淘宝、4399、yunos、QQ 登录的参数
 */
public class ThirdPartyLoginParams extends JsonParams {

	private String token;

	private String ticket;

	private String thirdPartyUid;

	private int loginMode;

	public void setToken(String token) {
		this.token = token;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setThirdPartyUid(String thirdPartyUid) {
		this.thirdPartyUid = thirdPartyUid;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			json.put("ticket", ticket);
			json.put("thirdPartyUid", thirdPartyUid);
			json.put("loginMode", loginMode);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
