/*
 * Carries what the user entered on the register screen. The constructor fills the account,
 * password, remember flag and login type. The remaining fields have getters but no setters.
 */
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

	/**
	 * @param loginType 0 为 UC 账号，大于 500 为渠道账号
	 */
	public RegisterInfo(String account, String password, boolean rememberPassword, int loginType) {
		// userName starts equal to account, so both getters return the same text. captcha,
		// credential and extraInfo stay null, since nothing in this class assigns them.
		this.userName = account;
		this.account = account;
		this.password = password;
		this.rememberPassword = rememberPassword;
		this.loginType = loginType;
	}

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
