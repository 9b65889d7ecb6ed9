/*
 * Data for a feedback submission, with sid, token, contact and content. Each toJson call builds a
 * new object from the current fields and leaves out any that are null. Only contact and content
 * have getters, so those two values can be read back after they are set.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * account.sogouFeedbackSubmit 的参数
 */
public class FeedbackSubmitParams extends JsonParams {

	private String sid;

	private String token;

	private String contact;

	private String content;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact() {
		return contact;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("token", token);
			json.put("contact", contact);
			json.put("content", content);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
