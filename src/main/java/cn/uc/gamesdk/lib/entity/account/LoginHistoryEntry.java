/*
 * Carries one login_history row for LoginHistoryTable. Its toValues and query map these four
 * fields one to one onto the columns, and password is stored exactly as set.
 */
package cn.uc.gamesdk.lib.entity.account;

/**
 * 游戏老账号登录历史的一条记录：账号、密码、绑定的 ucid、登录时间
 */
public class LoginHistoryEntry {

	private String account;

	private String password;

	private String ucid;

	private long loginTime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUcid() {
		return ucid;
	}

	public void setUcid(String ucid) {
		this.ucid = ucid;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
