/*
 * Carries one third-party account from a login response into a ThirdPartyTable row, and from a row
 * into a replay request. The JSON constructor fills it from the response data.
 * ThirdPartyTable.save and first copy every field to and from a row, and toRequest turns the
 * stored credentials back into an AliyunRequest.
 */
package cn.uc.gamesdk.lib.data.model;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.request.AliyunRequest;

/**
 * 一个以 ticket 登录的第三方账号(类型 701、702 等)：登录结果里的 token、第三方 uid、ticket、显示名，后台登录时重放
 */
public class ConfigItem {

	/** 账号类型，如 "701" */
	public String type;

	public String account;

	public String token;

	public String thirdPartyUid;

	public String ticket;

	public String displayName;

	public String state;

	public String gameId;

	public ConfigItem() {
	}

	/**
	 * @param json 登录成功响应的 data，取不到的字段为 null
	 * @param type 账号类型
	 */
	public ConfigItem(JSONObject json, String type) {
		this.type = type;
		if (json != null) {
			// The null fallback keeps a missing key as null rather than an empty string, so save
			// stores NULL for it.
			token = json.optString("token", null);
			thirdPartyUid = json.optString("thirdPartyUid", null);
			ticket = json.optString("ticket", null);
			// The response key nickName lands in displayName.
			displayName = json.optString("nickName", null);
			state = json.optString("state", null);
			gameId = json.optString("gameId", null);
		}
	}

	/**
	 * @return 以本账号重新登录的请求，账号类型和登录方式由调用方设置
	 */
	public AliyunRequest toRequest() {
		AliyunRequest request = new AliyunRequest();
		// account is never set by the JSON constructor; only callers or ThirdPartyTable.first fill
		// it, so it may be null here.
		request.setAccount(account);
		request.setToken(token);
		request.setThirdPartyUid(thirdPartyUid);
		request.setTicket(ticket);
		return request;
	}
}
