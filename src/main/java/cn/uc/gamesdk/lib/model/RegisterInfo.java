package cn.uc.gamesdk.lib.model;

/**
 * 用户在注册界面填写的信息。
 */
public class RegisterInfo {

	private String userName;
	private String account;
	private String password;
	private String captcha;
	private String credential;
	private String extraInfo;
	private boolean rememberPassword;
	private int loginType;

	public String getUserName() {
		return userName;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public String getCredential() {
		return credential;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public int getLoginType() {
		return loginType;
	}
}
