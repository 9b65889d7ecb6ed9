/*
 * Carries one ucid_game row for UcidRecordTable. accountType starts at 0, the type
 * saveCurrentAccount relies on for ucid accounts. platformId, gameId and gameName have setters
 * only and are never written to the table.
 */
package cn.uc.gamesdk.lib.entity.account;

/**
 * 在本游戏登录过的账号(第三方、渠道账号及当前 ucid 账号)：账号、账号类型、登录时重放的密码/ticket、登录时间
 */
public class UcidRecord {

	private String account;

	private int accountType;

	/** 后台登录或自动登录时当作密码重放的凭证 */
	private String password;

	private String platformId;

	private int gameId;

	private String gameName;

	private long loginTime;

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

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	/**
	 * Returns the value set by setLoginTime, which UcidRecordTable.insert writes as login_time.
	 */
	public long getLastLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
