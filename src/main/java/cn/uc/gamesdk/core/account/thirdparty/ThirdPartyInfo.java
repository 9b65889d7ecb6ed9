/*
 * One third-party login entry, read from a JSON object with a default for each missing key. Only
 * the URL can change after construction, through setLoginUrl.
 */
package cn.uc.gamesdk.core.account.thirdparty;

import org.json.JSONObject;

/**
 * 系统配置 thirdPartyConfig 中的一个第三方登录方式：
 * {"name":"qq","url":授权页地址,"tokenKey":授权结果中 token 的键,"icon":图标,"disable":0|1}
 */
public class ThirdPartyInfo {
	private final String name;
	private String url;
	private final String tokenKey;
	private final String iconPath;
	private final boolean disabled;

	public ThirdPartyInfo(JSONObject json) {
		name = json.optString("name", "");
		url = json.optString("url", "");
		// When the config omits tokenKey, the token is read under the key "token".
		tokenKey = json.optString("tokenKey", "token");
		iconPath = json.optString("icon", "");
		// Only the value 1 disables the entry. A value of 0, a missing key or any other number
		// leaves it enabled.
		disabled = json.optInt("disable", 0) == 1;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setLoginUrl(String url) {
		this.url = url;
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public String getIconPath() {
		return iconPath;
	}
}
