/*
 * Turns a msg.notice.list response into Notice objects and keeps only the entries that belong to
 * the given game.
 */
package cn.uc.gamesdk.core.message;

import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.notice.Notice;
import cn.uc.gamesdk.lib.net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析 msg.notice.list 返回的公告列表：data.msgs 中每项的 id、version、scene、displayMode，
 * content 为标题，contentDetail 为正文（与游戏公告相同）。
 */
public class NoticeParser {

	private static final String TAG = "NoticeParser";

	/**
	 * @param gameId 只保留属于该游戏的公告，未标明 gameId 的视为属于该游戏
	 * @return 公告列表，没有公告时为空列表
	 */
	public static List<Notice> parse(HttpResponse response, int gameId) {
		List<Notice> notices = new ArrayList<Notice>();
		JSONObject data = response.getData();
		// Null data or a missing msgs array gives an empty list rather than null.
		JSONArray msgs = data == null ? null : data.optJSONArray("msgs");
		for (int i = 0; msgs != null && i < msgs.length(); i++) {
			JSONObject msg = msgs.optJSONObject(i);
			// optInt falls back to gameId itself, so an entry with no gameId compares equal and is
			// kept. With gameId 7, an entry marked 9 is skipped. Entries that are not objects are
			// skipped and logged too.
			if (msg == null || msg.optInt("gameId", gameId) != gameId) {
				SdkLogger.debug(TAG, "parse", "跳过公告:" + msg);
				continue;
			}
			// Missing numeric fields become 0 and missing strings become empty.
			notices.add(new Notice(msg.optString("id"), msg.optInt("version"), msg.optInt("scene"),
					msg.optInt("displayMode"), msg.optString("content"), msg.optString("contentDetail")));
		}
		return notices;
	}
}
