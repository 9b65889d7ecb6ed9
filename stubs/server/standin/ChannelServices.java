// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in ({@link StandInServer}), not the real server nor any provider's:
 * third-party and channel sign-in, channel registration and Sogou feedback. Accounts get their
 * sessions from {@link LoginServices}.
 * - ucid.user.qqLogin, ali.alipayLogin, ali.taobaoLogin, uc4399.uc4399Login, ali.yunosLogin: accept
 *   the provider token (or authorisation state) they are given, or a ticket this server issued;
 *   one account per provider token; a new QQ account is asked to set its name (needInitInfo);
 *   a 4399 state counts once, a used one answers 171 with a fresh loginUrl; nothing given: 10;
 * - ali.getYunOSDynamicCode: a fresh code;
 * - account.paojiaoLogin/sogouLogin: the channel's own accounts, RSA password (101/102), a channel token;
 * - account.paojiaoRegister/sogouRegister: a new channel account (104 when the name is taken);
 * - account.sogouRegisterSuggest: a free name and a password;
 * - account.sogouFeedbackList/sogouFeedbackSubmit: the feedback of a live channel token (11 otherwise).
 */
public class ChannelServices {

	private final LoginServices login;
	private final String url;
	/** provider + token -> account */
	private final Map<String, LoginServices.Account> tokens = new HashMap<String, LoginServices.Account>();
	/** ticket or channel token -> account */
	private final Map<String, LoginServices.Account> tickets = new HashMap<String, LoginServices.Account>();
	/** channel + name -> password */
	private final Map<String, String> channelAccounts = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> feedback = new HashMap<String, List<JSONObject>>();
	private final List<String> usedStates = new ArrayList<String>();
	private int suggested = 0;

	ChannelServices(LoginServices login, String url) {
		this.login = login;
		this.url = url;
	}

	/** The whole reply for the services above; null for any other service */
	synchronized JSONObject answer(String service, JSONObject data) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		String channel = service.startsWith("account.paojiao") ? "PJ" : "SG";
		if (service.matches("ucid.user.qqLogin|ali.alipayLogin|ali.taobaoLogin|uc4399.uc4399Login|ali.yunosLogin")) {
			return tokenLogin(service, data);
		} else if ("ali.getYunOSDynamicCode".equals(service)) {
			return LoginServices.reply(1, "", new JSONObject().put("code", UUID.randomUUID().toString()));
		} else if (service.matches("account.(paojiao|sogou)Login")) {
			String name = data.optString("account");
			String password = channelAccounts.get(channel + name);
			if (password == null) {
				return LoginServices.reply(102, "账号不存在", null);
			}
			if (!password.equals(login.decrypt(data.optString("password")))) {
				return LoginServices.reply(101, "密码错误", null);
			}
			LoginServices.Account account = login.find(channel + "_" + name);
			String token = UUID.randomUUID().toString();
			tickets.put(token, account);
			return LoginServices.reply(1, "", login.session(account).put("token", token).put("nickName", name));
		} else if (service.matches("account.(paojiao|sogou)Register")) {
			String name = data.optString("userName");
			if (channelAccounts.containsKey(channel + name)) {
				return LoginServices.reply(104, "账号已存在", null);
			}
			String password = login.decrypt(data.optString("encryptedPassword"));
			if (password == null) {
				return LoginServices.reply(133, "解密失败", null);
			}
			channelAccounts.put(channel + name, password);
			login.addAccount(channel + "_" + name, password);
			return LoginServices.reply(1, "", new JSONObject().put("isCheckCaptcha", 0));
		} else if ("account.sogouRegisterSuggest".equals(service)) {
			String name;
			do {
				name = "sogou" + (++suggested);
			} while (channelAccounts.containsKey("SG" + name));
			return LoginServices.reply(1, "", new JSONObject().put("name", name)
					.put("password", UUID.randomUUID().toString().substring(0, 8)));
		} else if (service.startsWith("account.sogouFeedback")) {
			LoginServices.Account account = tickets.get(data.optString("token"));
			if (account == null) {
				return LoginServices.reply(11, "请先登录", null);
			}
			if (!feedback.containsKey(account.name)) {
				feedback.put(account.name, new ArrayList<JSONObject>());
			}
			List<JSONObject> list = feedback.get(account.name);
			if (service.endsWith("Submit")) {
				list.add(0, new JSONObject(data.toString()).put("id", list.size() + 1).put("time", System.currentTimeMillis()));
				return LoginServices.reply(1, "", new JSONObject());
			}
			return LoginServices.reply(1, "", new JSONObject().put("feedbackList", new JSONArray(list)));
		}
		return null;
	}

	private JSONObject tokenLogin(String service, JSONObject data) throws Exception {
		String token = data.optString("token");
		LoginServices.Account account = tickets.get(data.optString("ticket"));
		boolean created = false;
		if (account == null && token.isEmpty()) {
			return LoginServices.reply(10, "授权失败", null);
		}
		if (account == null && service.startsWith("uc4399")) {
			if (usedStates.contains(token)) {
				return LoginServices.reply(171, "授权已过期",
						new JSONObject().put("loginUrl", url + "/4399/login?state=" + UUID.randomUUID()));
			}
			usedStates.add(token);
			token = data.optString("thirdPartyUid");
		}
		if (account == null) {
			account = tokens.get(service + token);
			if (account == null) {
				created = true;
				account = login.addAccount(service + ":" + UUID.randomUUID(), UUID.randomUUID().toString());
				tokens.put(service + token, account);
			}
		}
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, account);
		JSONObject result = login.session(account).put("ticket", ticket).put("nickName", "player" + account.ucid)
				.put("thirdPartyUid", "uid" + account.ucid).put("openId", "open" + account.ucid)
				.put("needInitInfo", created && service.startsWith("ucid.user.qq"));
		return LoginServices.reply(1, "", result);
	}
}
