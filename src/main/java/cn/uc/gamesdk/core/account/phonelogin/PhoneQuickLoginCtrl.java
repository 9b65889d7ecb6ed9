/*
 * Logs a user in by an uplink SMS. A background thread asks the server for SMS text and a verify
 * key, sends that SMS, then polls the server. Polling stops on a login, a fatal code, a send
 * error, or when the time window ends. The static running flag blocks a second run and also serves
 * as the stop signal: the sent-SMS receiver clears it on a send error, which ends the poll loop.
 * applyConfig sets the timings in seconds, stored as milliseconds, and applyPhoneLoginSwitch turns
 * the feature on or off. On success, the global session, login info and account history are set
 * before the callback runs.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import cn.uc.gamesdk.core.account.AccountException;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.lib.model.LoginInfo;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.db.ConfigManager;
import cn.uc.gamesdk.lib.db.table.AccountTable;
import cn.uc.gamesdk.lib.db.table.UcidRecordTable;
import cn.uc.gamesdk.lib.protocol.params.JsonParams;
import cn.uc.gamesdk.lib.entity.account.AccountRecordEntry;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.prefs.SdkPrefs;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneQuickLoginCtrl {
	public final static String TAG = "PhoneQuickLoginCtrl";
	/**
	 * Total polling window, 20 s by default.
	 */
	private static int aggLoopMs = 20 * 1000;
	/**
	 * Pause after each poll, including polls that got a null response.
	 */
	private static int delayPerLoopMs = 3 * 1000;
	/**
	 * Wait between sending the SMS and the first poll.
	 */
	private static int delayBeforeLoopMs = 2 * 1000;
	/**
	 * True while a run is in progress. It is cleared at the end of the thread, or by
	 * smsSentReceiver on a send error.
	 */
	private static boolean running = false;
	public static boolean phoneLoginEnabled = true;

	/**
	 * Returns at once if a run is in progress. Otherwise all work runs on a new thread named
	 * quickLogin, and callback is invoked from that thread.
	 */
	public static void startQuickLogin(final Callback<HttpResponse> callback) {
		if (running) {
			return;
		}

		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UpSmsCode upSmsCode = requestUpSmsCode();
					boolean result = true;
					// result combines both steps with &=, so if either fails there is one callback
					// with code -1 and null. On success pollLoginStatus has already called back
					// and returned true.
					result &= registerSmsReceiver(upSmsCode);
					Thread.sleep(delayBeforeLoopMs);
					result &= pollLoginStatus(upSmsCode, callback);
					if (!result) {
						callback.callback(-1, null);
					}
				} catch (AccountException e) {
					// Server errors from the code request, and fatal poll codes, reach the
					// callback as an error response with the same code.
					HttpResponse resp = HttpResponse.error(e.getCode(), e.getMessage());
					callback.callback(e.getCode(), resp);
				} catch (InterruptedException e) {
					// An interrupted sleep ends the run with no callback.
					e.printStackTrace();
				}

				// Reached after a normal end or a caught exception, so the next run can start.
				running = false;
			}
		}, "quickLogin").start();
	}

	/**
	 * Each value is in seconds and is applied only when positive. For example, aggLoop 30 gives a
	 * 30000 ms window, while 0 or a missing key keeps the current value.
	 */
	public static void applyConfig(JSONObject json) {
		if(json!=null){
		  if(json.optInt("aggLoop")>0){
			  aggLoopMs = json.optInt("aggLoop")*1000;
		  }
		  if(json.optInt("delayPerLoop")>0){
		      delayPerLoopMs = json.optInt("delayPerLoop")*1000;
		  }
		  if(json.optInt("delayBeforeLoop")>0){
		      delayBeforeLoopMs = json.optInt("delayBeforeLoop")*1000;
		  }
		}
		
	}
	
	
	private static boolean registerSmsReceiver(UpSmsCode upSmsCode) throws AccountException {
		boolean succ = true;
		// The receiver is registered before sending so that the send-result broadcast is caught.
		SdkGlobals.context.registerReceiver(smsSentReceiver, new IntentFilter(SendUpSmsCtrl.SMS_SENT_ACTION));
		if (upSmsCode != null && StringUtil.isNotEmpty(upSmsCode.getSmsContent())) {
			SendUpSmsCtrl.sendUpSms(upSmsCode);
		} else {
			// Nothing is sent, so no result will come to unregister the receiver.
			SdkGlobals.context.unregisterReceiver(smsSentReceiver);
			succ = false;
		}
        return succ;
	}

	/**
	 * Any of the listed SMS errors clears running, which stops pollLoginStatus at its next loop
	 * check. Every result unregisters the receiver, so it handles one broadcast per run.
	 */
	private static BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 短信发送失败时结束轮询
			switch (getResultCode()) {
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				running = false;
			break;
			default:
				break;
			}
			SdkGlobals.context.unregisterReceiver(this);
		}
	};
    
	/**
	 * Only the value 1 turns phone login on; any other value, including a missing key, turns it
	 * off. A null object leaves the flag unchanged.
	 */
	public static void applyPhoneLoginSwitch(JSONObject json){
		if(json!=null){
		  int num = json.optInt("phoneLoginSwitch");
		  if(num==1){
			  phoneLoginEnabled = true;
		  }else{
			  phoneLoginEnabled = false;
		  }
		  
		}
	}
	
	private static boolean pollLoginStatus(UpSmsCode upSmsCode,Callback<HttpResponse> callback) throws AccountException, InterruptedException {
		boolean succ = true;
	    // Without SMS text and a verify key there is nothing to poll, so false is returned at
	    // once.
	    if (upSmsCode == null || StringUtil.isEmpty(upSmsCode.getSmsContent()) || StringUtil.isEmpty(upSmsCode.getVerifyKey()) ) {
	        succ = false;
	        return succ;
	    }
		
		long start = System.currentTimeMillis();
		// Runs until running is cleared or the window has passed since the first poll. With a 20 s
		// window and 3 s pauses, at most seven polls run, at 0, 3, up to 18 s.
		while (running && (System.currentTimeMillis() - start) < aggLoopMs) {
			UpSmsLoginRequest request = new UpSmsLoginRequest();
			request.smsContent = upSmsCode.getSmsContent();
			request.verifyKey = upSmsCode.getVerifyKey();
			HttpResponse resp = ApiClient.request("ucid.user.upSmsCodeLogin", request, "core_4.1.4");
			StatsReporter.report("st_login_upsms_getStatus_e");
			if (resp == null) {
				Thread.sleep(delayPerLoopMs);
				continue;
			} else if (resp.isSuccess()) {
				JSONObject json = resp.getData();
				try {
					// ucid, nickname and service ticket use opt reads, but a missing gameName, sid
					// or timeout throws. Globals set before that point stay set.
					SdkGlobals.ucid = json.optInt("ucid");
					SdkGlobals.gameName = json.getString("gameName");
					SdkGlobals.nickName = json.optString("nickName");
					SdkGlobals.serviceTicket = json.optString("serviceTicket");
					String sid = json.getString("sid");
					int timeout = json.getInt("timeout");
					LoginManager.startSessionRefresh(sid, timeout);
					String ticket = json.optString("ticket");
					String mobile = json.optString("mobile");
					SdkGlobals.isLoggedIn = true;
					SdkGlobals.isLoggingIn = false;

					// Saved as account type 3 with auto-login and saved password set, using the
					// ticket in place of a password.
					LoginInfo loginInfo = new LoginInfo();
					loginInfo.setAccount(mobile);
					loginInfo.setAccountType(3);
					loginInfo.setTicket(ticket);
					loginInfo.setAutoLogin(true);
					loginInfo.setSavePassword(true);
					loginInfo.setPassword(null);
					loginInfo.setGuest(false);
					loginInfo.setPlatformType(0);

					SdkGlobals.loginRequest = loginInfo;
					SdkGlobals.loginAccount = mobile;
					saveAccountHistory(mobile, ticket, 3);
					LoginManager.finishLogin(loginInfo, resp);
				} catch (JSONException e) {
					e.printStackTrace();
					// An incomplete reply sets up no login: the caller reports the failure.
					return false;
				}
				// The callback runs only after finishLogin, with the server's own code.
				callback.callback(resp.getCode(), resp);
				return succ;
			} else {
				// Codes 10, 176 and 999 stop polling with an exception. Any other failure code is
				// retried after the pause.
				switch (resp.getCode()) {
				case 10:
				case 176:
				case 999:
					throw new AccountException(resp.getCode(), resp.getMessage());
				default:
					break;
				}
			}
			Thread.sleep(delayPerLoopMs);
		}
		// The window ran out or running was cleared, so the caller reports -1.
		succ = false;
        return succ;
	}

	/**
	 * Sends an empty JSON body. A null response becomes AccountException -1, and a failure keeps
	 * the server's code and message.
	 */
	private static UpSmsCode requestUpSmsCode() throws AccountException {
		HttpResponse resp = ApiClient.request("auth.captcha.getUpSmsCode", new JsonParams() {
			@Override
			public JSONObject toJson() {
				return new JSONObject();
			}
		}, "core_4.1.4");
		StatsReporter.report("st_login_upsms_getCode_e");
		if (resp == null) {
			throw new AccountException(-1, null);
		}
		if (!resp.isSuccess()) {
			throw new AccountException(resp.getCode(), resp.getMessage());
		}
		JSONObject json = resp.getData();
		return new UpSmsCode(json);
	}

	/**
	 * Stores login type and last account in prefs, inserts an account row with the ticket and
	 * status 0, and saves the current account. The result is true only if both table writes return
	 * true, and both writes always run because & does not short-circuit.
	 */
	private static boolean saveAccountHistory(String phoneNum, String ticket, int loginType) {
		boolean isSaved = false;

		SdkLogger.debug(TAG, "saveAccountHistory", "更新登录历史");
		SdkPrefs.setLoginType(loginType);
		SdkPrefs.setLastAccount(phoneNum);

		AccountRecordEntry loginRecord = new AccountRecordEntry();
		loginRecord.setAccount(phoneNum);
		loginRecord.setTicket(ticket);
		loginRecord.setStatus(0);
		loginRecord.setLoginTime(System.currentTimeMillis());

		AccountTable tbl = ConfigManager.getAccountTable();
		UcidRecordTable ucidTbl = ConfigManager.getUcidRecordTable();
		isSaved = tbl.insert(loginRecord);

		isSaved = isSaved & ucidTbl.saveCurrentAccount(SdkGlobals.loginAccount);

		return isSaved;

	}
}
