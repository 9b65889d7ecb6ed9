/*
 * Carries one account_history row for AccountTable. status has only a setter and no column, so it
 * is dropped on save and stays 0 on load.
 */
package cn.uc.gamesdk.lib.entity.account;

/**
 * 手机/ticket 账号登录历史的一条记录：账号、ticket、登录时间
 */
public class AccountRecordEntry {

	private String account;

	private String ticket;

	private int status;

	private long loginTime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
