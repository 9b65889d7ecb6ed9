/*
 * Data for a password login. The ints loginMode and encryptType are always sent, as 0 when unset,
 * while a null account, password or captcha is left out. toJson builds a new object on each call,
 * so a password replaced through setPassword, for example with its encrypted form, only affects
 * later calls.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.login 及第三方账号密码登录的参数
 */
public class PasswordLoginParams extends JsonParams {

	private String account;

	private String password;

	private int loginMode;

	private int encryptType;

	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("password", password);
			json.put("loginMode", loginMode);
			json.put("encryptType", encryptType);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
