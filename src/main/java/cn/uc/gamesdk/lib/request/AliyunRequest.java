package cn.uc.gamesdk.lib.request;

/**
 * 登录请求：各种账号类型的登录数据(账号、类型、密码/token/ticket、加密与登录方式、验证码)，后台重登时会重放
 */
public class AliyunRequest {

	private String account;

	private int accountType;

	private String password;

	private int encryptType;

	private boolean savePassword;

	private int loginMode;

	private String captcha;

	private String smsCode;

	private String token;

	private String ticket;

	private String thirdPartyUid;

	private int requestType;

	private boolean autoLogin;

	private boolean needCaptcha;

	private int source;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getEncryptType() {
		return encryptType;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getThirdPartyUid() {
		return thirdPartyUid;
	}

	public void setThirdPartyUid(String thirdPartyUid) {
		this.thirdPartyUid = thirdPartyUid;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setAccessToken(String accessToken) {
		this.token = accessToken;
	}

	public void setOpenUid(String openUid) {
		this.thirdPartyUid = openUid;
	}

	public void setOpenSid(String openSid) {
		this.ticket = openSid;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setNeedCaptcha(boolean needCaptcha) {
		this.needCaptcha = needCaptcha;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
