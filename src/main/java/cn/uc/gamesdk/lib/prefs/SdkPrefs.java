/*
 * Static accessors over one private SharedPreferences file, opened through SdkGlobals.context on
 * every call, so that context must be set first. Absent strings read back as "" rather than null.
 * Each setter saves with apply, which updates the in-memory values at once and writes to disk in
 * the background. Each getter must use the same key text as its setter, e.g.
 * setShowSwitchAccountTip and hasShowSwitchAccountTip both use "switchAccountTipShown".
 */
package cn.uc.gamesdk.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * SDK 持久化状态：上次登录方式与账号、手动登录标记、第三方凭证、配置校验码、si 与配置开关
 */
public class SdkPrefs {
	private static final String FILE_NAME = "ucgamesdk_prefs";

	private static SharedPreferences prefs() {
		return SdkGlobals.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		// The empty-string default lets callers test values with StringUtil.isNotEmpty without a
		// null check, as isOnceUcIdLogin and hasSi do.
		return prefs().getString(key, "");
	}

	private static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	private static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	private static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	// ---------- 登录方式与账号 ----------

	/**
	 * @param type 0 UC账号，1 游戏账号，3 手机号，301 QQ，302 支付宝，303 淘宝，大于500 渠道账号
	 */
	public static void setLoginType(int type) {
		// Writing the type also ends first-login state, because isFirstLogin only checks whether
		// this key exists.
		putInt("loginType", type);
	}

	/**
	 * @return 上次登录方式，见 setLoginType；未登录过为 0
	 */
	public static int getAccountType() {
		// This reads the same "loginType" key that setLoginType writes. Its default of 0 is the
		// same value as the UC account type.
		return prefs().getInt("loginType", 0);
	}

	/**
	 * 尚未保存过登录方式时为首次登录
	 */
	public static boolean isFirstLogin() {
		// This checks whether the key exists, not its value, so a stored type 0 still means a
		// login has happened before.
		return !prefs().contains("loginType");
	}

	public static void setUcAccount(String account) {
		putString("ucAccount", account);
	}

	public static void setGameAccount(String account) {
		putString("gameAccount", account);
	}

	public static void setThirdPartyAccount(String account) {
		putString("thirdPartyAccount", account);
	}

	public static String getThirdPartyAccount() {
		return getString("thirdPartyAccount");
	}

	public static void setThirdPartyUid(String uid) {
		putString("thirdPartyUid", uid);
	}

	/**
	 * 最近登录的账号（手机号、ticket 账号），登录窗口以它预填用户名
	 */
	public static void setLastAccount(String account) {
		putString("lastAccount", account);
	}

	public static String getLastUserName() {
		return getString("lastAccount");
	}

	/**
	 * @param type 登录方式，见 setLoginType
	 * @return 该方式下保存的账号：0 UC账号，1 游戏账号，大于500 渠道账号，其余为最近登录的账号
	 */
	public static String getAccount(int type) {
		// Type 3 or 301 reads "lastAccount", and type 501 reads "thirdPartyAccount". A key that
		// was never written returns "".
		if (type == 0) {
			return getString("ucAccount");
		} else if (type == 1) {
			return getString("gameAccount");
		} else if (type > 500) {
			return getString("thirdPartyAccount");
		}
		return getString("lastAccount");
	}

	/**
	 * 是否曾用 UC 账号登录成功过
	 */
	public static boolean isOnceUcIdLogin() {
		// Any non-empty value saved through setUcAccount counts; the other account keys are not
		// checked.
		return StringUtil.isNotEmpty(getString("ucAccount"));
	}

	/**
	 * 把 SdkGlobals.savedPassword（已加密的保存密码）写入本地
	 */
	public static void syncSavedPassword() {
		// If SdkGlobals.savedPassword is null, the stored entry is removed, because putString with
		// null deletes the key.
		putString("savedPassword", SdkGlobals.savedPassword);
	}

	// ---------- 手动 / 自动登录 ----------

	/**
	 * 为 true 时下次登录直接显示登录窗口，不走自动登录
	 */
	public static void setManualLoginForced(boolean forced) {
		putBoolean("manualLogin", forced);
	}

	/**
	 * This reads false until setManualLoginForced has stored a value.
	 */
	public static boolean isManualLogin() {
		return prefs().getBoolean("manualLogin", false);
	}

	public static boolean isAutoLoginEnabled() {
		return prefs().getBoolean("autoLoginEnabled", true);
	}

	public static int getLoginCount() {
		return prefs().getInt("loginCount", 0);
	}

	public static void setLoginCount(int count) {
		putInt("loginCount", count);
	}

	public static void setNeedRelogin(boolean need) {
		putBoolean("needRelogin", need);
	}

	public static void setShowSwitchAccountTip(boolean shown) {
		putBoolean("switchAccountTipShown", shown);
	}

	public static boolean hasShowSwitchAccountTip() {
		return prefs().getBoolean("switchAccountTipShown", false);
	}

	// ---------- 第三方凭证 ----------

	/**
	 * 保存支付宝 / 淘宝登录结果，自动登录时以 getAccessToken、getOpenSid、getOpenUid、getUcid 读回
	 *
	 * @param token 授权 token
	 * @param ticket 服务端返回的 ticket（淘宝为 session id）
	 * @param thirdPartyUid 第三方账号 id
	 * @param displayName 显示名，用于登录中提示
	 */
	public static void saveAliLogin(String token, String ticket, String thirdPartyUid, String displayName) {
		// All four values go through one editor and one apply, so they are saved together.
		// displayName is stored under "ucid", so getUcid returns it. The key names, not the
		// parameter names, decide which getter returns each value.
		prefs().edit().putString("accessToken", token).putString("openSid", ticket)
				.putString("openUid", thirdPartyUid).putString("ucid", displayName).apply();
	}

	public static String getAccessToken() {
		return getString("accessToken");
	}

	public static String getOpenSid() {
		return getString("openSid");
	}

	public static String getOpenUid() {
		return getString("openUid");
	}

	public static String getUcid() {
		return getString("ucid");
	}

	public static void setQqToken(String token) {
		putString("qqAccessToken", token);
	}

	/**
	 * Each QQ getter returns "" once resetQqLogin has removed its key.
	 */
	public static String getQqAccessToken() {
		return getString("qqAccessToken");
	}

	public static String getQqOpenId() {
		return getString("qqOpenId");
	}

	public static String getQqUcid() {
		return getString("qqUcid");
	}

	/**
	 * 清除保存的 QQ 凭证
	 */
	public static void resetQqLogin() {
		// The three QQ keys are removed in one apply, so they disappear together.
		prefs().edit().remove("qqAccessToken").remove("qqOpenId").remove("qqUcid").apply();
	}

	// ---------- 系统配置 ----------

	public static void setConfigChecksum(String checksum) {
		// The checksum is stored as given, and getConfigChecksum returns "" until one has been
		// saved.
		putString("configChecksum", checksum);
	}

	public static String getConfigChecksum() {
		return getString("configChecksum");
	}

	public static void setSi(String si) {
		putString("si", si);
	}

	public static boolean hasSi() {
		// This is true once a non-empty si has been saved. Saving "" or null makes it false again.
		return StringUtil.isNotEmpty(getString("si"));
	}

	/**
	 * @return 用户活跃上报间隔，未保存时与配置缺省值相同，为 60
	 */
	public static int getUserAliveInterval() {
		return prefs().getInt("userAliveInterval", 60);
	}

	/**
	 * These four config values are stored as ints under "appCache", "resetUI", "initstat" and
	 * "clientDown". This class has no getters for them.
	 */
	public static void setAppCache(int appCache) {
		putInt("appCache", appCache);
	}

	public static void setResetUi(int resetUi) {
		putInt("resetUI", resetUi);
	}

	public static void setInitStat(int initStat) {
		putInt("initstat", initStat);
	}

	public static void setClientDown(int clientDown) {
		putInt("clientDown", clientDown);
	}
}
