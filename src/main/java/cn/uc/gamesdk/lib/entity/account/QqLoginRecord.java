/*
 * Holds one QQ login, read either from a qqLogin response or from a qq_history row. Every field
 * except accessToken and operation is fixed at construction. After fromResponse, accessToken has
 * to be set before QqHistoryTable.save, or the stored row has a null token.
 */
package cn.uc.gamesdk.lib.entity.account;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.net.HttpResponse;

/**
 * 一次 QQ 登录的记录：ucid、登录名、昵称、access token、openid、ticket
 */
public class QqLoginRecord {

	private final String ucid;

	private final String loginName;

	private final String nickName;

	private String accessToken;

	private final String openId;

	private final String ticket;

	/** 同步标记：A 新增，U 更新 */
	private String operation;

	public QqLoginRecord(String ucid, String loginName, String nickName, String accessToken, String openId,
			String ticket) {
		this.ucid = ucid;
		this.loginName = loginName;
		this.nickName = nickName;
		this.accessToken = accessToken;
		this.openId = openId;
		this.ticket = ticket;
	}

	/**
	 * 从 ucid.user.qqLogin 的成功响应取出记录；access token 不在响应里，由调用方设置
	 */
	public static QqLoginRecord fromResponse(HttpResponse response) {
		// optString without a fallback turns a missing key into an empty string, unlike
		// ConfigItem's null fallback.
		JSONObject data = response.getData();
		return new QqLoginRecord(data.optString("ucid"), data.optString("loginName"), data.optString("nickName"),
				null, data.optString("openId"), data.optString("ticket"));
	}

	public String getUcid() {
		return ucid;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * The only mutable stored field, because the token comes from the QQ side rather than from the
	 * response.
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getTicket() {
		return ticket;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
