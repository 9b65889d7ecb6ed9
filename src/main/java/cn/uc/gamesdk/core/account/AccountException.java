/*
 * Checked exception that carries a server result code alongside the message, so callers can branch
 * on the number and not parse text.
 */
package cn.uc.gamesdk.core.account;

/**
 * 登录失败：服务端返回的结果码和提示信息
 */
public class AccountException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public AccountException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
