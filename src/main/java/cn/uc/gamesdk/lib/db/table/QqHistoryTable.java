/*
 * Keeps the latest QQ login per game in qq_history. save writes under the current game id taken
 * from SdkGlobals.gameParams, while findByGameId reads under whatever id it is given.
 * QqLoginRecord carries the columns in both directions.
 */
package cn.uc.gamesdk.lib.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;

/**
 * QQ 登录历史表(qq_history)：每个游戏保存最近一次的 QQ 登录
 */
public class QqHistoryTable {

	public static final String CREATE = "CREATE TABLE qq_history (game_id INTEGER PRIMARY KEY, ucid TEXT,"
			+ " login_name TEXT, nick_name TEXT, access_token TEXT, open_id TEXT, ticket TEXT)";

	private static final String TABLE = "qq_history";

	private final SQLiteOpenHelper helper;

	public QqHistoryTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 保存为当前游戏的 QQ 登录，覆盖之前的
	 */
	public boolean save(QqLoginRecord record) {
		ContentValues values = new ContentValues();
		// game_id is the INTEGER PRIMARY KEY, so with CONFLICT_REPLACE a later save for the same
		// game replaces the whole earlier row.
		values.put("game_id", SdkGlobals.gameParams.getGameId());
		values.put("ucid", record.getUcid());
		values.put("login_name", record.getLoginName());
		values.put("nick_name", record.getNickName());
		values.put("access_token", record.getAccessToken());
		values.put("open_id", record.getOpenId());
		values.put("ticket", record.getTicket());
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * @return 该游戏的 QQ 登录，没有时为 null
	 */
	public QqLoginRecord findByGameId(int gameId) {
		// The id is bound as text; the column's integer affinity still lets it match the stored
		// number.
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "ucid", "login_name", "nick_name",
				"access_token", "open_id", "ticket" }, "game_id = ?", new String[] { String.valueOf(gameId) }, null,
				null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The indexes follow the projection and map in order onto the constructor's ucid,
			// loginName, nickName, accessToken, openId and ticket.
			return new QqLoginRecord(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5));
		} finally {
			c.close();
		}
	}
}
