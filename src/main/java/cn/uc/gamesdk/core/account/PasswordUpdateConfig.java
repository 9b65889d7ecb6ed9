/*
 * Keeps the password-update settings in static fields shared by the whole process. The setters
 * overwrite them and the getters read them back. Until a setter runs, the defaults apply: remind
 * at 6, force at 12, and not disabled.
 */
package cn.uc.gamesdk.core.account;

/**
 * 随机密码更新配置（系统配置 randomPasswdUpdate）：登录次数达到 remind 时提醒修改，达到 force 时强制修改，
 * disable 时不再提示
 */
public class PasswordUpdateConfig {
	private static boolean disabled = false;
	private static int forceCount = 12;
	private static int remindCount = 6;

	public static void setDisabled(boolean disabled) {
		PasswordUpdateConfig.disabled = disabled;
	}

	public static void setForceInterval(int force) {
		forceCount = force;
	}

	public static void setRemindInterval(int remind) {
		remindCount = remind;
	}

	public static int getForceCount() {
		return forceCount;
	}

	public static int getRemindCount() {
		return remindCount;
	}

	/**
	 * @return 关闭了随机密码更新时为 true，此时登录后不进入修改密码页面
	 */
	public static boolean isDisabled() {
		return disabled;
	}
}
