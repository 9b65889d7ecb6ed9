/*
 * Carries one ucid_history row between UcidHistoryTable and its callers. Only account, password,
 * passwordSaved and loginTime are written to the table. operation, gameId and gameName have
 * setters only and never reach storage.
 */
package cn.uc.gamesdk.lib.entity.account;

/**
 * ucid 登录历史的一条记录：账号、加密后保存的密码、是否记住密码、登录时间
 */
public class AccountRecord {

	private String account;

	private String password;

	private boolean passwordSaved;

	private long loginTime;

	/** 同步标记：A 新增，U 更新 */
	private String operation;

	private int gameId;

	private String gameName;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * @return 保存的密码，已是加密后的串
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPasswordSaved() {
		return passwordSaved;
	}

	public void setPasswordSaved(boolean passwordSaved) {
		this.passwordSaved = passwordSaved;
	}

	/**
	 * Returns loginTime, the value set by setLoginTime, which UcidHistoryTable.toValues writes as
	 * login_time.
	 */
	public long getLastLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
}
