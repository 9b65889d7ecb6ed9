/*
 * Data for sending an SMS code: the mobile and captcha, rebuilt on each toJson call, with a null
 * value leaving out its key. Only the captcha has a getter to read back what was set.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * auth.captcha.sendSmsCode 的参数
 */
public class SendSmsParams extends JsonParams {

	private String mobile;

	private String captcha;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getCaptcha() {
		return captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
