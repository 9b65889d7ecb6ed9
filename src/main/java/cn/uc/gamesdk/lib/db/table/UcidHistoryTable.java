/*
 * Keeps ucid logins in ucid_history. The account column compares case-insensitively, so lookups,
 * replacement and delete treat "Abc" and "abc" as one account. insert keeps the stored password
 * when the record carries none, update writes the record exactly as given, and saveTo goes through
 * insert.
 */
package cn.uc.gamesdk.lib.db.table;

import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;

/**
 * ucid 登录历史表(ucid_history)。账号不区分大小写，列表按登录时间由近到远
 */
public class UcidHistoryTable {

	/**
	 * COLLATE NOCASE applies to both the UNIQUE check and every "account = ?" comparison, for
	 * ASCII letters.
	 */
	public static final String CREATE = "CREATE TABLE ucid_history (account TEXT UNIQUE COLLATE NOCASE,"
			+ " password TEXT, password_saved INTEGER, login_time INTEGER)";

	private static final String TABLE = "ucid_history";

	/** 登录时不带新密码的占位，已存的密码不动 */
	private static final String NO_PASSWORD = "noPwd";

	private final SQLiteOpenHelper helper;

	public UcidHistoryTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public ArrayList<AccountRecord> getAll() {
		return query(null, null);
	}

	/**
	 * @return 该账号的记录，没有时为 null
	 */
	public AccountRecord find(String account) {
		ArrayList<AccountRecord> records = query("account = ?", new String[] { account });
		return records.isEmpty() ? null : records.get(0);
	}

	/**
	 * 新增记录，账号已有时覆盖。记录不带密码(空或 noPwd)时保留已存的密码
	 */
	public boolean insert(AccountRecord record) {
		String password = record.getPassword();
		// Example: saving account a with password noPwd while a's row holds x writes x again; if
		// there is no row, the password becomes an empty string.
		if (TextUtils.isEmpty(password) || NO_PASSWORD.equals(password)) {
			// This lookup must come before the write, because CONFLICT_REPLACE deletes the old row
			// together with its password.
			AccountRecord saved = find(record.getAccount());
			password = saved != null ? saved.getPassword() : "";
		}
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(record, password),
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * 按记录原样更新同账号的一行
	 */
	public boolean update(AccountRecord record) {
		// An empty or noPwd password is stored as is here and overwrites the saved one.
		return helper.getWritableDatabase().update(TABLE, toValues(record, record.getPassword()), "account = ?",
				new String[] { record.getAccount() }) > 0;
	}

	/**
	 * 删除该账号的记录
	 */
	public boolean delete(String account) {
		// Returns false when no row matched.
		return helper.getWritableDatabase().delete(TABLE, "account = ?", new String[] { account }) > 0;
	}

	/**
	 * @param target 1 为 sd 上的共享记录，0 为本应用的记录；库只有一个数据库，两者都写到这里
	 */
	public boolean saveTo(AccountRecord record, int target) {
		return insert(record);
	}

	/**
	 * @return 最近一次登录的时间，没有记录时为 0
	 */
	public long getLastLoginTime() {
		// On an empty table MAX is NULL, which the cursor reads as 0.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT MAX(login_time) FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The caller passes the password separately so insert can substitute the saved one.
	 * password_saved is stored as 1 or 0, and query maps it back with == 1.
	 */
	private ContentValues toValues(AccountRecord record, String password) {
		ContentValues values = new ContentValues();
		values.put("account", record.getAccount());
		values.put("password", password);
		values.put("password_saved", record.isPasswordSaved() ? 1 : 0);
		values.put("login_time", record.getLastLoginTime());
		return values;
	}

	private ArrayList<AccountRecord> query(String selection, String[] args) {
		ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
		// The column order must match the indexes read below; newest login first.
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "account", "password", "password_saved",
				"login_time" }, selection, args, null, null, "login_time DESC");
		try {
			while (c.moveToNext()) {
				AccountRecord record = new AccountRecord();
				record.setAccount(c.getString(0));
				record.setPassword(c.getString(1));
				record.setPasswordSaved(c.getInt(2) == 1);
				record.setLoginTime(c.getLong(3));
				records.add(record);
			}
		} finally {
			c.close();
		}
		return records;
	}
}
