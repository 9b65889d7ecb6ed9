/*
 * Stores phone and ticket logins in account_history, one row per account because of the UNIQUE
 * column. insert replaces the row of an existing account. find and getPassword read through the
 * shared query helper. getLastLoginTime asks SQLite for the largest timestamp.
 */
package cn.uc.gamesdk.lib.db.table;

import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import cn.uc.gamesdk.lib.entity.account.AccountRecordEntry;

/**
 * 手机/ticket 账号登录历史表(account_history)。列表按登录时间由近到远
 */
public class AccountTable {

	public static final String CREATE = "CREATE TABLE account_history (account TEXT UNIQUE, ticket TEXT,"
			+ " login_time INTEGER)";

	private static final String TABLE = "account_history";

	private final SQLiteOpenHelper helper;

	public AccountTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 新增记录，账号已有时覆盖
	 */
	public boolean insert(AccountRecordEntry entry) {
		ContentValues values = new ContentValues();
		values.put("account", entry.getAccount());
		values.put("ticket", entry.getTicket());
		values.put("login_time", entry.getLoginTime());
		// CONFLICT_REPLACE deletes the old row and inserts the new one, so a re-login refreshes
		// ticket and login_time; -1 means the insert failed.
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public ArrayList<AccountRecordEntry> getAll() {
		return query(null, null);
	}

	/**
	 * @return 该账号的记录，没有时为 null
	 */
	public AccountRecordEntry find(String account) {
		ArrayList<AccountRecordEntry> entries = query("account = ?", new String[] { account });
		// account is UNIQUE, so at most one row matches.
		return entries.isEmpty() ? null : entries.get(0);
	}

	/**
	 * @return 该账号 ticket 登录时当作密码的 ticket，没有记录时为 null
	 */
	public String getPassword(String account) {
		AccountRecordEntry entry = find(account);
		return entry != null ? entry.getTicket() : null;
	}

	/**
	 * @return 最近一次登录的时间，没有记录时为 0
	 */
	public long getLastLoginTime() {
		// MAX always yields one row; on an empty table its value is NULL, which the cursor reads
		// as 0.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(login_time) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private ArrayList<AccountRecordEntry> query(String selection, String[] args) {
		ArrayList<AccountRecordEntry> entries = new ArrayList<AccountRecordEntry>();
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "account", "ticket", "login_time" },
				selection, args, null, null, "login_time DESC");
		try {
			while (c.moveToNext()) {
				AccountRecordEntry entry = new AccountRecordEntry();
				entry.setAccount(c.getString(0));
				entry.setTicket(c.getString(1));
				// status has no column, so loaded entries keep its default of 0.
				entry.setLoginTime(c.getLong(2));
				entries.add(entry);
			}
		} finally {
			c.close();
		}
		return entries;
	}
}
