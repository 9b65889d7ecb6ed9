/*
 * Tracks the accounts used in this game in ucid_game, one row per (account_type, account). insert
 * replaces by that pair. saveCurrentAccount records a ucid account under type 0 with the current
 * time. Before writing, it asks core to clear cached web content if the latest type-0 account
 * differs. Lookups and lists come back newest first from query.
 */
package cn.uc.gamesdk.lib.db.table;

import java.util.ArrayList;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.consts.LibCallBackType;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;

/**
 * 在本游戏登录过的账号表(ucid_game)：第三方、渠道账号按类型保存凭证，ucid 账号以类型 0 记下。每个(类型, 账号)一行，
 * 列表按登录时间由近到远
 */
public class UcidRecordTable {

	public static final String CREATE = "CREATE TABLE ucid_game (account_type INTEGER, account TEXT,"
			+ " password TEXT, login_time INTEGER, UNIQUE (account_type, account))";

	private static final String TABLE = "ucid_game";

	private final SQLiteOpenHelper helper;

	public UcidRecordTable(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * 新增记录，同类型同账号的覆盖
	 */
	public boolean insert(UcidRecord record) {
		ContentValues values = new ContentValues();
		// A fresh UcidRecord has accountType 0, which is why saveCurrentAccount lands under type 0
		// without setting it.
		values.put("account_type", record.getAccountType());
		values.put("account", record.getAccount());
		values.put("password", record.getPassword());
		values.put("login_time", record.getLastLoginTime());
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	/**
	 * 记下刚登录本游戏的 ucid 账号
	 * 
	 * @return 账号为空时不记，返回 false
	 */
	public boolean saveCurrentAccount(String account) {
		if (TextUtils.isEmpty(account)) {
			return false;
		}
		// 换了账号：页面缓存的是上一个玩家的内容
		ArrayList<UcidRecord> previous = listByLoginType(0);
		// Example: last account u1, now u2, so the cache is cleared. Logging in as u1 again, or an
		// empty table, gives no callback. The comparison is case-sensitive.
		if (!previous.isEmpty() && !account.equals(previous.get(0).getAccount()) && SdkGlobals.libCallbackListener != null) {
			// The callback runs on the caller's thread before the row is written.
			SdkGlobals.libCallbackListener.callback(0, LibCallBackType.CLEAR_WEBVIEW_RAMCACHE);
		}
		UcidRecord record = new UcidRecord();
		record.setAccount(account);
		// password stays null for ucid rows.
		record.setLoginTime(System.currentTimeMillis());
		return insert(record);
	}

	/**
	 * @param target 1 为 sd 上的共享记录，0 为本应用的记录；库只有一个数据库，两者都写到这里
	 */
	public boolean saveAccountTo(String account, int target) {
		// target is ignored; every call writes to this single table.
		return saveCurrentAccount(account);
	}

	/**
	 * @return 该类型该账号的记录，没有时为 null
	 */
	public UcidRecord find(int accountType, String account) {
		ArrayList<UcidRecord> records = query("account_type = ? AND account = ?",
				new String[] { String.valueOf(accountType), account });
		return records.isEmpty() ? null : records.get(0);
	}

	public ArrayList<UcidRecord> getAll() {
		return query(null, null);
	}

	public ArrayList<UcidRecord> listByLoginType(int accountType) {
		return query("account_type = ?", new String[] { String.valueOf(accountType) });
	}

	private ArrayList<UcidRecord> query(String selection, String[] args) {
		ArrayList<UcidRecord> records = new ArrayList<UcidRecord>();
		// The column order must match the indexes read below; newest login first.
		Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "account_type", "account", "password",
				"login_time" }, selection, args, null, null, "login_time DESC");
		try {
			while (c.moveToNext()) {
				UcidRecord record = new UcidRecord();
				record.setAccountType(c.getInt(0));
				record.setAccount(c.getString(1));
				record.setPassword(c.getString(2));
				record.setLoginTime(c.getLong(3));
				records.add(record);
			}
		} finally {
			c.close();
		}
		return records;
	}
}
