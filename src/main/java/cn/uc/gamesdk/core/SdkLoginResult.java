/*
 * Holds a login result code and session id, filled through setters and read back through getters.
 */
package cn.uc.gamesdk.core;

/**
 * 游戏老账号登录结果：游戏回调返回的结果码和 sid
 */
public class SdkLoginResult {
	private int code;
	private String sid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
