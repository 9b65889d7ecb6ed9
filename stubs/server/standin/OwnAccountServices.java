// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Part of the server stand-in ({@link StandInServer}), not the real account server: the own-account
 * services beside {@link LoginServices}, on its accounts and sessions.
 * - ucid.user.changePassword: for a live sid, the old password (RSA) must match; the new one replaces it
 *   and is no longer random;
 * - ucid.user.verifyAlpha: for a live sid, a code a test added to {@link #alphaCodes} passes (150 else);
 * - ucid.bind.verify: a game's own login sid, accepted as given, opens a session for the account bound
 *   to it (a new one the first time).
 */
public class OwnAccountServices {

	/** Closed-beta codes that verifyAlpha accepts */
	public final Set<String> alphaCodes = new HashSet<String>();

	private final LoginServices login;

	OwnAccountServices(LoginServices login) {
		this.login = login;
	}

	/** The whole reply for the services above; null for any other service */
	synchronized JSONObject answer(String service, JSONObject data) throws Exception {
		if ("ucid.user.changePassword".equals(service)) {
			LoginServices.Account account = login.live(data.optString("sid"));
			if (account == null) {
				return LoginServices.reply(11, "sid失效", null);
			}
			String old = login.decrypt(data.optString("oldPassword"));
			String password = login.decrypt(data.optString("newPassword"));
			if (old == null || password == null) {
				return LoginServices.reply(133, "解密失败", null);
			}
			if (!account.password.equals(old)) {
				return LoginServices.reply(101, "原密码错误", null);
			}
			account.password = password;
			account.randomPassword = false;
			return LoginServices.reply(1, "", login.session(account));
		} else if ("ucid.user.verifyAlpha".equals(service)) {
			if (login.live(data.optString("sid")) == null || !alphaCodes.contains(data.optString("alphaCode"))) {
				return LoginServices.reply(150, "内测码无效", null);
			}
			return LoginServices.reply(1, "", new JSONObject());
		} else if ("ucid.bind.verify".equals(service)) {
			String name = "game:" + data.optString("sid");
			LoginServices.Account account = login.find(name);
			if (account == null) {
				account = login.addAccount(name, "");
			}
			return LoginServices.reply(1, "", login.session(account).put("password", ""));
		}
		return null;
	}
}
