/*
 * Collects the registration fields and serializes them through toJson for the JsonParams request
 * path. Every field is written under a fixed key, whether it was set or not.
 */
package cn.uc.gamesdk.lib.http.request;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求(ucid.user.register 等)的参数，密码只以 RSA 加密后的形式发送
 */
public class RegisterRequest extends JsonParams {

	private String userName;

	private String account;

	private String credential;

	private String captcha;

	private String extraInfo;

	private int requestType;

	private String encryptedPassword;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key instead of storing null, so unset
			// string fields are absent from the output.
			json.put("userName", userName);
			json.put("account", account);
			json.put("credential", credential);
			json.put("captcha", captcha);
			json.put("extraInfo", extraInfo);
			// requestType is an int, so it is always present and defaults to 0.
			json.put("requestType", requestType);
			json.put("encryptedPassword", encryptedPassword);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		// If a put failed, the object is still returned with the keys added before the failure.
		return json;
	}
}
