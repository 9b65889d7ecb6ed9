/*
 * Builds the data object for the change-password request from values set through setters. Each
 * toJson call reads the current fields into a new object. encryptType is always sent, as 0 if
 * never set. A null string field is left out, because put with null removes the key. Only
 * newPassword can be read back.
 */
package cn.uc.gamesdk.lib.net.params;

import cn.uc.gamesdk.lib.protocol.params.JsonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ucid.user.changePassword 的参数
 */
public class ChangePasswordParams extends JsonParams {

	private String sid;

	private String oldPassword;

	private String newPassword;

	private int encryptType;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("sid", sid);
			json.put("oldPassword", oldPassword);
			json.put("newPassword", newPassword);
			json.put("encryptType", encryptType);
		} catch (JSONException e) {
			// 键都不为空，不会发生
		}
		return json;
	}
}
