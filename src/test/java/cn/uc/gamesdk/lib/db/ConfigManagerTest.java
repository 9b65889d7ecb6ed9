/*
 * Checks the account and settings stores that ConfigManager hands out, each reached through the
 * Robolectric application context. Each test writes through one store and reads back through the
 * same or a related one. The cases are the merging of repeat logins, ordering by login time,
 * records per game, lookup by account type, deletion by a built selection and notice flags per
 * version.
 */
package cn.uc.gamesdk.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.data.model.ConfigItem;
import cn.uc.gamesdk.lib.db.table.ThirdPartyTable;
import cn.uc.gamesdk.lib.db.table.UcidHistoryTable;
import cn.uc.gamesdk.lib.entity.account.AccountRecord;
import cn.uc.gamesdk.lib.entity.account.AccountRecordEntry;
import cn.uc.gamesdk.lib.entity.account.QqLoginRecord;
import cn.uc.gamesdk.lib.entity.account.UcidRecord;
import cn.uc.gamesdk.lib.model.GameParams;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Before
	public void setUp() {
		SdkGlobals.context = RuntimeEnvironment.getApplication();
	}

	/**
	 * passwordSaved follows whether a password is given, so a null password builds a record saved
	 * without one.
	 */
	private static AccountRecord record(String account, String password, long loginTime) {
		AccountRecord record = new AccountRecord();
		record.setAccount(account);
		record.setPassword(password);
		record.setPasswordSaved(password != null);
		record.setLoginTime(loginTime);
		return record;
	}

	@Test
	public void savedPasswordSurvivesALoginWithoutOneAndIsFoundIgnoringCase() {
		UcidHistoryTable table = ConfigManager.getUcidHistoryTable();
		table.insert(record("Alice", "sign", 1000));
		// an auto login stores the "noPwd" placeholder, as LoginManager.saveUcidHistory does
		table.insert(record("alice", "noPwd", 2000));

		// The lookup ignores case, and the two inserts of one account in different case share a
		// single row, as getAll's size of 1 shows.
		AccountRecord found = table.find("ALICE");
		// The "noPwd" placeholder left the saved password in place, while the later login time of
		// 2000 was kept.
		assertEquals("sign", found.getPassword());
		assertEquals(2000, found.getLastLoginTime());
		assertEquals(1, table.getAll().size());
	}

	@Test
	public void lastLoginComesFirst() {
		UcidHistoryTable table = ConfigManager.getUcidHistoryTable();
		table.insert(record("old", null, 1000));
		table.insert(record("new", null, 3000));
		AccountRecordEntry phone = new AccountRecordEntry();
		phone.setAccount("13800000000");
		phone.setTicket("t1");
		phone.setLoginTime(2000);
		ConfigManager.getAccountTable().insert(phone);

		// getAll puts the newest login first: 3000 before 1000.
		assertEquals("new", table.getAll().get(0).getAccount());
		// LoginFacade.isLastUcLoginInDb: the ucid history holds the latest login
		assertTrue(ConfigManager.getAccountTable().getLastLoginTime() < table.getLastLoginTime());
		// For the account table getPassword returns the stored ticket.
		assertEquals("t1", ConfigManager.getAccountTable().getPassword("13800000000"));
	}

	@Test
	public void qqRecordIsKeptPerGame() {
		// The record is kept under the game id from SdkGlobals.gameParams, 7 here.
		SdkGlobals.gameParams = new GameParams(7, null);
		QqLoginRecord qq = new QqLoginRecord("123", "qquser", "nick", null, "open", "tk");
		qq.setAccessToken("token");
		assertTrue(ConfigManager.getQqRecordStore().save(qq));

		QqLoginRecord found = ConfigManager.getQqRecordStore().findByGameId(7);
		assertEquals("token", found.getAccessToken());
		assertEquals("nick", found.getNickName());
		// Another game id finds nothing.
		assertNull(ConfigManager.getQqRecordStore().findByGameId(8));
	}

	@Test
	public void thirdPartyRecordIsFoundByTypeAndAccount() {
		UcidRecord paojiao = new UcidRecord();
		paojiao.setAccountType(501);
		paojiao.setAccount("player");
		paojiao.setPassword("pj");
		ConfigManager.getUcidRecordTable().insert(paojiao);
		UcidRecord sogou = new UcidRecord();
		sogou.setAccountType(502);
		sogou.setAccount("player");
		sogou.setPassword("sg");
		ConfigManager.getUcidRecordTable().insert(sogou);

		// One account name under types 501 and 502 stays two rows, and find needs both the type
		// and the account.
		assertEquals("sg", ConfigManager.getUcidRecordTable().find(502, "player").getPassword());
		assertEquals(1, ConfigManager.getUcidRecordTable().listByLoginType(501).size());
		assertNull(ConfigManager.getUcidRecordTable().find(501, "other"));
	}

	@Test
	public void ticketAccountsOfOneTypeAreDeletedBySelection() throws Exception {
		ThirdPartyTable table = ConfigManager.getThirdPartyTable();
		// The second argument is the account type as a string; the JSON's nickName becomes
		// displayName and its token becomes token.
		ConfigItem aliyun = new ConfigItem(new JSONObject("{\"nickName\":\"yun\",\"ticket\":\"t\"}"), "702");
		aliyun.account = "a@yun";
		table.save(aliyun);
		ConfigItem i4399 = new ConfigItem(new JSONObject("{\"token\":\"k\"}"), "701");
		i4399.account = "b";
		table.save(i4399);
		assertEquals("yun", table.find(702, "a@yun").displayName);

		// as LoginManager.deleteDirtyAliyunLoginHistory does
		ContentValues values = new ContentValues();
		values.put("account_type", "702");
		// buildSelection turns the values into a selection matching account_type 702, so every row
		// of that type is deleted and type 701 stays.
		table.delete(table.buildSelection(values));

		assertNull(table.findByType(702));
		assertEquals("k", table.findByType(701).token);
	}

	@Test
	public void noticeIsShownOnlyOncePerVersion() {
		ConfigManager registry = ConfigManager.getInstance();
		// Not shown until set; the flag is kept per notice id and version, so version 2 of n1
		// still counts as not shown.
		assertFalse(registry.isNoticeShown("n1", 1));
		registry.setNoticeShown("n1", 1);

		assertTrue(registry.isNoticeShown("n1", 1));
		assertFalse(registry.isNoticeShown("n1", 2));
	}
}
