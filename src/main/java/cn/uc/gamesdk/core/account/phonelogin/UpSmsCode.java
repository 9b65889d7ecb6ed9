/*
 * Copies the text and key out of the server's up-SMS data object and keeps the per-operator number
 * map for lookup. When the object is null, or a key is missing, the matching field is left null.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import org.json.JSONObject;

/**
 * 服务端下发的上行短信验证码：短信内容、校验key，以及各运营商的上行号码
 * (data of auth.captcha.getUpSmsCode: {"smsContent":..,"verifyKey":..,"targetNumber":{"<operator>":..}})
 */
public class UpSmsCode {
	private String smsContent;
	private String verifyKey;
	private JSONObject targetNumber;

	public UpSmsCode(JSONObject json) {
		if (json != null) {
			smsContent = json.optString("smsContent", null);
			verifyKey = json.optString("verifyKey", null);
			targetNumber = json.optJSONObject("targetNumber");
		}
	}

	public String getSmsContent() {
		return smsContent;
	}

	public String getVerifyKey() {
		return verifyKey;
	}

	/**
	 * 获取运营商对应的上行号码
	 * @param ispId 运营商编号，见 operatorConfig 的 operator，0 为未识别的运营商
	 * @return 上行号码，没有时为null
	 */
	public String getTargetNumber(int ispId) {
		// The lookup key is the decimal string of the id, so ispId 0 reads key "0". A missing map
		// or key gives null.
		return targetNumber != null ? targetNumber.optString(String.valueOf(ispId), null) : null;
	}
}
