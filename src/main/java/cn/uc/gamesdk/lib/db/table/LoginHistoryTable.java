/*
 * Keeps legacy game account logins in login_history: each account's password, bound ucid and login
 * time. insert is a plain insert, so inserting an account that already exists breaks the UNIQUE
 * constraint and returns false. Known accounts must go through update, which matches on account
 * and reports whether any row changed.
 */
package cn.uc.gamesdk.lib.db.table;

import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import cn.uc.gamesdk.lib.entity.account.LoginHistoryEntry;

/**
 * 游戏老账号登录历史表(login_history)。列表按登录时间由近到远
 */
public class LoginHistoryTable {

	public static final String CREATE = "CREATE TABLE login_history (account TEXT UNIQUE, password TEXT,"
			+ " ucid TEXT, login_time INTEGER)";

	private static final String TABLE = "login_history";

	private final SQLiteOpenHelper helper;

	public LoginHistoryTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public ArrayList<LoginHistoryEntry> getAll() {
		return query(null, null);
	}

	/**
	 * @return 该账号的记录，没有时为 null
	 */
	public LoginHistoryEntry find(String account) {
		ArrayList<LoginHistoryEntry> entries = query("account = ?", new String[] { account });
		return entries.isEmpty() ? null : entries.get(0);
	}

	public boolean insert(LoginHistoryEntry entry) {
		// SQLiteDatabase.insert returns -1 on a constraint violation instead of throwing.
		return helper.getWritableDatabase().insert(TABLE, null, toValues(entry)) != -1;
	}

	public boolean update(LoginHistoryEntry entry) {
		// Unlike ucid_history, this account match is case-sensitive; toValues rewrites account
		// with the same value.
		return helper.getWritableDatabase().update(TABLE, toValues(entry), "account = ?",
				new String[] { entry.getAccount() }) > 0;
	}

	/**
	 * Shared by insert and update, so both always write all four columns.
	 */
	private ContentValues toValues(LoginHistoryEntry entry) {
		ContentValues values = new ContentValues();
		values.put("account", entry.getAccount());
		values.put("password", entry.getPassword());
		values.put("ucid", entry.getUcid());
		values.put("login_time", entry.getLoginTime());
		return values;
	}

	private ArrayList<LoginHistoryEntry> query(String selection, String[] args) {
		ArrayList<LoginHistoryEntry> entries = new ArrayList<LoginHistoryEntry>();
		// The column order must match the indexes read below.
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "account", "password", "ucid",
				"login_time" }, selection, args, null, null, "login_time DESC");
		try {
			while (c.moveToNext()) {
				LoginHistoryEntry entry = new LoginHistoryEntry();
				entry.setAccount(c.getString(0));
				entry.setPassword(c.getString(1));
				entry.setUcid(c.getString(2));
				entry.setLoginTime(c.getLong(3));
				entries.add(entry);
			}
		} finally {
			c.close();
		}
		return entries;
	}
}
