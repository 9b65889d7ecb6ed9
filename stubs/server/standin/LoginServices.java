// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the server stand-in ({@link StandInServer}), not the real account server: in-memory
 * accounts and the login services the library calls.
 * - ucid.user.register: a new account (104 when the name is taken);
 * - ucid.user.login: checks the password, which the client sends RSA-encrypted with the served
 *   securityKey (101 wrong password, 102 unknown account, 133 not decryptable), and opens a session;
 *   from the third wrong password in a row the replies flag the account for a captcha;
 * - ucid.user.refreshLogin: a fresh sid for a live one, 11 for an unknown or expired one;
 * - ucid.user.ucidHistory: the accounts logged in here, newest first;
 * - msg.notice.list: the notices a test added.
 * The login reply flags an account whose password is still random (isRandomPasswd) and carries
 * the gate flags {@link #alphaTest} and {@link #serverOpen} and the login notice {@link #notice},
 * which a test sets.
 */
public class LoginServices {

	/** Session length in seconds, which a test may shorten */
	public int timeout = 3600;

	public static class Account {
		public final int ucid;
		public final String name;
		public String password;
		/** The password was made up here (an account made at its first phone login) and not changed yet */
		public boolean randomPassword;
		int failures;

		Account(int ucid, String name, String password) {
			this.ucid = ucid;
			this.name = name;
			this.password = password;
		}
	}

	public String gameName = "Stand-in game";
	public boolean alphaTest = false;
	public boolean serverOpen = true;
	/** Login notice content; null = none */
	public String notice = null;
	public boolean noticeForced = false;

	private final PrivateKey privateKey;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** sid -> [ucid, expiry millis] */
	private final Map<String, long[]> sessions = new HashMap<String, long[]>();
	/** ucid -> last login time, oldest first */
	private final LinkedHashMap<Integer, Long> history = new LinkedHashMap<Integer, Long>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private int nextUcid = 100001;

	LoginServices(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public synchronized Account addAccount(String name, String password) {
		Account account = new Account(nextUcid++, name, password);
		accounts.put(name, account);
		return account;
	}

	/** The account by name or by ucid, or null */
	public synchronized Account find(String name) {
		if (accounts.containsKey(name)) {
			return accounts.get(name);
		}
		for (Account account : accounts.values()) {
			if (String.valueOf(account.ucid).equals(name)) {
				return account;
			}
		}
		return null;
	}

	/** A notice of msg.notice.list: id, version, scene, displayMode, content, contentDetail, ... */
	public synchronized void addNotice(JSONObject notice) {
		notices.add(notice);
	}

	/** The whole reply for the services above; null for any other service */
	synchronized JSONObject answer(String service, JSONObject data) throws Exception {
		if (data == null) {
			data = new JSONObject();
		}
		if ("ucid.user.register".equals(service)) {
			String name = data.optString("userName");
			if (find(name) != null) {
				return reply(104, "账号已存在", null);
			}
			String password = decrypt(data.optString("encryptedPassword"));
			if (password == null) {
				return reply(133, "解密失败", null);
			}
			JSONObject result = session(addAccount(name, password));
			result.put("isCheckCaptcha", 0);
			return reply(1, "", result);
		} else if ("ucid.user.login".equals(service)) {
			Account account = find(data.optString("account"));
			if (account == null) {
				return reply(102, "账号不存在", null);
			}
			String password = decrypt(data.optString("password"));
			if (password == null) {
				return reply(133, "解密失败", null);
			}
			if (!account.password.equals(password)) {
				// three wrong passwords in a row flag the account for a captcha
				account.failures++;
				return reply(101, "密码错误", new JSONObject().put("isCheckCaptcha", account.failures >= 3 ? 1 : 0));
			}
			account.failures = 0;
			JSONObject result = session(account);
			result.put("nickName", account.name);
			result.put("isCheckCaptcha", 0);
			result.put("isServerOpen", serverOpen ? 1 : 0);
			if (notice != null) {
				result.put("notifyInfo", new JSONObject().put("show", 1).put("force", noticeForced ? 1 : 0)
						.put("content", notice));
			}
			return reply(1, "", result);
		} else if ("ucid.user.refreshLogin".equals(service)) {
			long[] live = sessions.remove(data.optString("sid"));
			if (live == null || live[1] < System.currentTimeMillis()) {
				return reply(11, "sid失效", null);
			}
			return reply(1, "", session(find(String.valueOf(live[0]))));
		} else if ("ucid.user.ucidHistory".equals(service)) {
			List<JSONObject> uids = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, Long> entry : history.entrySet()) {
				uids.add(0, new JSONObject().put("ucid", String.valueOf(entry.getKey()))
						.put("loginTime", entry.getValue()));
			}
			return reply(1, "", new JSONObject().put("uids", new JSONArray(uids)));
		} else if ("msg.notice.list".equals(service)) {
			return reply(1, "", new JSONObject().put("msgs", new JSONArray(notices)));
		}
		return null;
	}

	/** Records a login of the account on this device now, as an earlier install of the game did */
	public synchronized void addHistory(Account account) {
		history.remove(account.ucid);
		history.put(account.ucid, System.currentTimeMillis());
	}

	/** The account of a live sid, or null */
	public synchronized Account live(String sid) {
		long[] live = sessions.get(sid);
		return live == null || live[1] < System.currentTimeMillis() ? null : find(String.valueOf(live[0]));
	}

	/** A new sid for the account, recorded in the login history */
	JSONObject session(Account account) throws JSONException {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, new long[] {account.ucid, System.currentTimeMillis() + timeout * 1000L});
		addHistory(account);
		return new JSONObject().put("ucid", account.ucid).put("sid", sid).put("timeout", timeout)
				.put("gameName", gameName).put("serviceTicket", UUID.randomUUID().toString())
				.put("isAlpha", alphaTest ? 1 : 0).put("isRandomPasswd", account.randomPassword ? 1 : 0);
	}

	/** The plain text, or null when it was not encrypted with this server's key */
	String decrypt(String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		try {
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), Charset.forName("UTF-8"));
		} catch (GeneralSecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static JSONObject reply(int code, String msg, JSONObject data) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data);
	}
}
