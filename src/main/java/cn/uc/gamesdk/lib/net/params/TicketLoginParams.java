/*
 * Data for a ticket login. Each toJson call copies account, ticket and captcha into a new object
 * and leaves out null values, so a login without a captcha sends only the account and ticket.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.ticketLogin 的参数
 */
public class TicketLoginParams extends JsonParams {

	private String account;

	private String ticket;

	private String captcha;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("ticket", ticket);
			json.put("captcha", captcha);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
