/*
 * Gives every account table one shared SQLiteOpenHelper and records which notice versions were
 * shown. getHelper creates the helper lazily for the current SdkGlobals.context and replaces it
 * when that context object changes. Each static accessor wraps the current helper in a new table
 * object, so a table object built before a context change keeps the old helper. The first onCreate
 * builds all tables plus notice_shown, then starts a remote history sync on a background thread.
 */
package cn.uc.gamesdk.lib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.consts.LibCallBackType;
import cn.uc.gamesdk.lib.db.table.AccountTable;
import cn.uc.gamesdk.lib.db.table.LoginHistoryTable;
import cn.uc.gamesdk.lib.db.table.QqHistoryTable;
import cn.uc.gamesdk.lib.db.table.ThirdPartyTable;
import cn.uc.gamesdk.lib.db.table.UcidHistoryTable;
import cn.uc.gamesdk.lib.db.table.UcidRecordTable;

/**
 * 本地账号数据库的入口：各账号表，以及记下已展示过的公告的单例。库只有一个数据库，建在 SdkGlobals.context 下
 */
public class ConfigManager {

	private static final String DB_NAME = "ucgamesdk.db";

	/**
	 * Eager singleton used only for the notice methods; the table accessors are static.
	 */
	private static final ConfigManager instance = new ConfigManager();

	/**
	 * The context the current helper was opened with, compared by identity against
	 * SdkGlobals.context.
	 */
	private static Context dbContext;

	private static SQLiteOpenHelper dbHelper;

	public static ConfigManager getInstance() {
		return instance;
	}

	public static UcidHistoryTable getUcidHistoryTable() {
		return new UcidHistoryTable(getHelper());
	}

	public static UcidRecordTable getUcidRecordTable() {
		return new UcidRecordTable(getHelper());
	}

	public static AccountTable getAccountTable() {
		return new AccountTable(getHelper());
	}

	public static LoginHistoryTable getLoginHistoryTable() {
		return new LoginHistoryTable(getHelper());
	}

	public static QqHistoryTable getQqRecordStore() {
		return new QqHistoryTable(getHelper());
	}

	public static ThirdPartyTable getThirdPartyTable() {
		return new ThirdPartyTable(getHelper());
	}

	/**
	 * @return 该公告的这一版本是否已展示过
	 */
	public boolean isNoticeShown(String id, int version) {
		// The (id, version) primary key allows at most one row per pair, so a shown older version
		// does not count for a newer one.
		Cursor c = getHelper().getReadableDatabase().query("notice_shown", new String[] { "id" },
				"id = ? AND version = ?", new String[] { id, String.valueOf(version) }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void setNoticeShown(String id, int version) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("version", version);
		// CONFLICT_IGNORE turns a repeat call for the same pair into a no-op instead of a
		// constraint error.
		getHelper().getWritableDatabase().insertWithOnConflict("notice_shown", null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * 重新注册时 context 可能已换，数据库随之重开
	 */
	private static synchronized SQLiteOpenHelper getHelper() {
		// This is a reference comparison, so any new Context object reopens the database, even one
		// for the same app.
		if (dbHelper == null || dbContext != SdkGlobals.context) {
			if (dbHelper != null) {
				dbHelper.close();
			}
			dbContext = SdkGlobals.context;
			// onCreate runs only when the database file does not exist yet. With the version fixed
			// at 1 and an empty onUpgrade, later changes to a CREATE string reach only new
			// installs.
			dbHelper = new SQLiteOpenHelper(dbContext, DB_NAME, null, 1) {

				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL(UcidHistoryTable.CREATE);
					db.execSQL(UcidRecordTable.CREATE);
					db.execSQL(AccountTable.CREATE);
					db.execSQL(LoginHistoryTable.CREATE);
					db.execSQL(QqHistoryTable.CREATE);
					db.execSQL(ThirdPartyTable.CREATE);
					db.execSQL("CREATE TABLE notice_shown (id TEXT, version INTEGER, PRIMARY KEY (id, version))");
					// 新建的数据库里没有本机的登录历史：从服务器同步，同步要访问网络，不在打开数据库的线程
					final Callback<LibCallBackType> listener = SdkGlobals.libCallbackListener;
					if (listener != null) {
						new Thread("SyncUcidHistory") {
							@Override
							public void run() {
								// This runs once per newly created database file, because later
								// opens skip onCreate.
								listener.callback(0, LibCallBackType.SYNC_UCIDHISTORY_REMOTE);
							}
						}.start();
					}
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return dbHelper;
	}
}
