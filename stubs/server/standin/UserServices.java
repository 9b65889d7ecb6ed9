// Server stand-in (test code): part of a small local replacement of the library's own server, which can't be had here.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the server stand-in ({@link StandInServer}), not the real user server: the user-info
 * services, answered for the account of the request's sid (11 when the sid is not live).
 * - ucid.user.isUCVip: {ucid, isVip};
 * - ucid.user.getUCVipInfo: {ucid, vipLevel};
 * - ucid.user.getUCZoneFriendList: {ucid, friends:[{ucid, nickName}]}.
 * A test sets the levels ({@link #setVipLevel}) and friendships ({@link #addFriends}).
 */
public class UserServices {

	private final LoginServices login;
	private final Map<Integer, Integer> vipLevels = new HashMap<Integer, Integer>();
	private final Map<Integer, List<LoginServices.Account>> friends = new HashMap<Integer, List<LoginServices.Account>>();

	UserServices(LoginServices login) {
		this.login = login;
	}

	public synchronized void setVipLevel(LoginServices.Account account, int level) {
		vipLevels.put(account.ucid, level);
	}

	/** The two accounts become each other's friends */
	public synchronized void addFriends(LoginServices.Account a, LoginServices.Account b) {
		friendsOf(a.ucid).add(b);
		friendsOf(b.ucid).add(a);
	}

	private List<LoginServices.Account> friendsOf(int ucid) {
		if (!friends.containsKey(ucid)) {
			friends.put(ucid, new ArrayList<LoginServices.Account>());
		}
		return friends.get(ucid);
	}

	/** The whole reply for the services above; null for any other service */
	synchronized JSONObject answer(String service, JSONObject data) throws Exception {
		if (!Arrays.asList("ucid.user.isUCVip", "ucid.user.getUCVipInfo", "ucid.user.getUCZoneFriendList").contains(service)) {
			return null;
		}
		LoginServices.Account account = login.live(data == null ? "" : data.optString("sid"));
		if (account == null) {
			return LoginServices.reply(11, "sid失效", null);
		}
		Integer level = vipLevels.get(account.ucid);
		JSONObject result = new JSONObject().put("ucid", account.ucid);
		if (service.endsWith("isUCVip")) {
			result.put("isVip", level != null && level > 0);
		} else if (service.endsWith("getUCVipInfo")) {
			result.put("vipLevel", level == null ? 0 : level);
		} else {
			JSONArray list = new JSONArray();
			for (LoginServices.Account friend : friendsOf(account.ucid)) {
				list.put(new JSONObject().put("ucid", friend.ucid).put("nickName", friend.name));
			}
			result.put("friends", list);
		}
		return LoginServices.reply(1, "", result);
	}
}
