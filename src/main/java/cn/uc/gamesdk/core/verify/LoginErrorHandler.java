/*
 * Holds one account and captcha pair under the class lock. markAccount overwrites any earlier
 * pair, and clear resets both to null.
 */
package cn.uc.gamesdk.core.verify;

/**
 * 记录验证码登录出错（code 12）的账号，验证码登录完成后清除
 */
public class LoginErrorHandler {
	private static String account = null;
	private static String captcha = null;

	public static synchronized void markAccount(String account, String captcha) {
		LoginErrorHandler.account = account;
		LoginErrorHandler.captcha = captcha;
	}

	public static synchronized void clear() {
		account = null;
		captcha = null;
	}
}
