/*
 * Maps a numeric login type to the short name used in statistics, with a fallback for unlisted
 * types.
 */
package cn.uc.gamesdk.lib.login;

/**
 * 登录账号类型对应的统计名称。
 */
public class LoginTypeNames {

	/**
	 * @param loginType 账号类型
	 * @return 统计名称，未知类型返回类型值
	 */
	public static String getName(int loginType) {
		switch (loginType) {
			case 0:
				return "uc";
			case 1:
				return "game";
			case 3:
				return "mobile";
			case 301:
				return "qq";
			case 302:
				return "alipay";
			case 303:
				return "taobao";
			default:
				// Unlisted types above 500 all share "thirdparty". Any other unlisted type, such
				// as 2 or 500, comes back as its number text, "2" or "500".
				return loginType > 500 ? "thirdparty" : String.valueOf(loginType);
		}
	}
}
