/*
 * Persists ConfigItem accounts in third_party, one row per (account_type, account). save
 * overwrites by that pair, and findByType and find return the newest matching row through first.
 * buildSelection plus delete remove rows that match any set of column values. "Newest" comes from
 * rowid, not from a stored time.
 */
package cn.uc.gamesdk.lib.db.table;

import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import cn.uc.gamesdk.lib.data.model.ConfigItem;

/**
 * 以 ticket 登录的第三方账号表(third_party)，每个(类型, 账号)一行，后存的在前
 */
public class ThirdPartyTable {

	public static final String CREATE = "CREATE TABLE third_party (account_type INTEGER, account TEXT,"
			+ " token TEXT, third_party_uid TEXT, ticket TEXT, display_name TEXT, state TEXT, game_id TEXT,"
			+ " UNIQUE (account_type, account))";

	private static final String TABLE = "third_party";

	/**
	 * The order must match the indexes that first reads.
	 */
	private static final String[] COLUMNS = { "account_type", "account", "token", "third_party_uid", "ticket",
			"display_name", "state", "game_id" };

	private final SQLiteOpenHelper helper;

	/**
	 * 带参数的查询条件
	 */
	public static class Selection {

		final String where;

		final String[] args;

		Selection(String where, String[] args) {
			this.where = where;
			this.args = args;
		}
	}

	public ThirdPartyTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 新增记录，同类型同账号的覆盖
	 */
	public boolean save(ConfigItem item) {
		ContentValues values = new ContentValues();
		// type is a String but the column is INTEGER; numeric text such as "701" is stored as a
		// number and read back by first as text.
		values.put("account_type", item.type);
		values.put("account", item.account);
		values.put("token", item.token);
		values.put("third_party_uid", item.thirdPartyUid);
		values.put("ticket", item.ticket);
		values.put("display_name", item.displayName);
		values.put("state", item.state);
		values.put("game_id", item.gameId);
		// A replace deletes the old row and inserts a new one with a fresh rowid, so a re-saved
		// account becomes the newest for findByType.
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * @return 该类型最后保存的账号，没有时为 null
	 */
	public ConfigItem findByType(int accountType) {
		return first("account_type = ?", new String[] { String.valueOf(accountType) });
	}

	/**
	 * @return 该类型该账号的记录，没有时为 null
	 */
	public ConfigItem find(int accountType, String account) {
		return first("account_type = ? AND account = ?", new String[] { String.valueOf(accountType), account });
	}

	/**
	 * @param values 列名与取值，各项同时满足
	 */
	public Selection buildSelection(ContentValues values) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// Example: {account_type=701, account=a} gives "account_type = ? AND account = ?" with
		// args {"701","a"}. Key order does not matter because each arg stays paired with its
		// column. An empty ContentValues gives an empty where, which delete treats as no
		// condition, deleting every row.
		for (String column : values.keySet()) {
			where.append(where.length() > 0 ? " AND " : "").append(column).append(" = ?");
			args.add(values.getAsString(column));
		}
		return new Selection(where.toString(), args.toArray(new String[args.size()]));
	}

	/**
	 * @return 删除的行数
	 */
	public int delete(Selection selection) {
		return helper.getWritableDatabase().delete(TABLE, selection.where, selection.args);
	}

	private ConfigItem first(String selection, String[] args) {
		// rowid DESC with a limit of "1" picks the most recently inserted matching row.
		Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, "rowid DESC",
				"1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ConfigItem item = new ConfigItem();
			item.type = c.getString(0);
			item.account = c.getString(1);
			item.token = c.getString(2);
			item.thirdPartyUid = c.getString(3);
			item.ticket = c.getString(4);
			item.displayName = c.getString(5);
			item.state = c.getString(6);
			item.gameId = c.getString(7);
			return item;
		} finally {
			c.close();
		}
	}
}
