/*
 * Sends the uplink login SMS to a number chosen by the SIM's carrier, and keeps a carrier table
 * that maps MCC/MNC codes to operator ids. readLocalOperatorConfig reads that table from a saved
 * file, or from a bundled asset when there is no file, and writeOperatorConfig replaces the saved
 * file. getTargetNumber matches the SIM operator code against operatorConfigs and asks UpSmsCode
 * for the number of the matching id. The send result is broadcast under SMS_SENT_ACTION to the
 * receiver in PhoneQuickLoginCtrl.
 */
package cn.uc.gamesdk.core.account.phonelogin;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.consts.CommonConst;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.log.StatsReporter;
import cn.uc.gamesdk.lib.util.PermissionUtil;
import cn.uc.gamesdk.lib.util.TelephonyUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查本地运营商配置文件并管理，配置内容主要包括各个运营商的MCC和MNC码、运营商编号
 * 提供本地配置的读取和更新方法，以及发送上行短信
 *
 */
public class SendUpSmsCtrl {
	/**
	 * Action of the send-result broadcast; PhoneQuickLoginCtrl filters on the same string.
	 */
	public static final String SMS_SENT_ACTION = "SENT_SMS_ACTION";
	private static final String TAG = "SendUpSmsCtrl";
	private static final String CONFIG_FILE_NAME = "operatorConfig.json";
	/**
	 * Public and empty at first, so until it is filled every lookup uses operator id 0.
	 */
	public static JSONArray operatorConfigs = new JSONArray();
	// 内置配置文件路径
	private static final String localConfigPath = "ucgamesdk" + File.separator + "config"
			+ File.separator + CONFIG_FILE_NAME;
	/** 存储配置文件的路径 */
	private static final String configDir = SdkGlobals.context.getFilesDir().getParent() + File.separator + "ucgamesdk" + File.separator
			+ "conf";
	/** 存有运营商短信配置的本地文件路径 */
	private static final String configFilePath = configDir + File.separator + CONFIG_FILE_NAME;

	/**
	 * 读取本地保存的运营商配置
	 */
	public static JSONArray readLocalOperatorConfig() {
		InputStream localInputStream = null;
		BufferedReader bufReader = null;
		StringBuilder jsonStr = new StringBuilder();
		// The saved file takes priority over the bundled asset. Any read or parse error is
		// reported, and null is returned rather than an empty array.
		File operatorConfigFile = new File(configFilePath);
		String data = null;
		try {
			if (!operatorConfigFile.exists()) {
				localInputStream = ToastUtil.openAsset(localConfigPath);
			} else {
				localInputStream = new FileInputStream(new File(configFilePath));
			}
			// 读取本地配置文件
			bufReader = new BufferedReader(new InputStreamReader(localInputStream));
			while ((data = bufReader.readLine()) != null) {
				// Lines are joined with newlines, which the JSON parser skips as whitespace.
				jsonStr.append(data + "\n");
			}
			return new JSONArray(jsonStr.toString());
		} catch (FileNotFoundException e) {
			SdkLogger.report(TAG, "readLocalFile", "io", "operatorConfig.json文件不存在", e,
					2, "core_4.1.4");
		} catch (IOException e) {
			SdkLogger.report(TAG, "readLocalFile", "io", "operatorConfig.json文件不存在", e,
					2, "core_4.1.4");
		} catch (JSONException e) {
			SdkLogger.report(TAG, "readLocalFile", "json", "operatorConfig.json解析异常", e,
					2, "core_4.1.4");
		} finally {
			try {
				if (localInputStream != null) {
					localInputStream.close();
				}
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 发送短信
	 */
	public static synchronized void sendUpSms(UpSmsCode upSmsCode) {
		try {
			// Returns without sending if the text or number is empty, the phone-state or SMS
			// permission is missing, or the SIM is not ready.
			String destinationAddress = getTargetNumber(upSmsCode);
			String text = upSmsCode.getSmsContent();
			if (StringUtil.isEmpty(text) || StringUtil.isEmpty(destinationAddress)) {
				return;
			}

			if (!PermissionUtil.hasPermission(SdkGlobals.context, "android.permission.READ_PHONE_STATE")) {
				SdkLogger.debug(TAG, "sendUpSms", "没有读取手机状态的权限");
				return;
			}

			if (!TelephonyUtil.isSimReady(SdkGlobals.context)) {
				SdkLogger.debug(TAG, "sendUpSms", "SIM卡不可用");
				return;
			}

			if (!PermissionUtil.hasPermission(SdkGlobals.context, "android.permission.SEND_SMS")) {
				SdkLogger.debug(TAG, "sendUpSms", "没有发送短信的权限");
				return;
			}

			StatsReporter.report("st_login_upsms_sendSms_e");
			Intent sentIntent = new Intent(SMS_SENT_ACTION);
			// Uses request code 0 and flags 0. The system sets the send result code on this
			// broadcast, and the receiver reads it.
			PendingIntent sentPI = PendingIntent.getBroadcast(SdkGlobals.context, 0, sentIntent, 0);
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(destinationAddress, null, text, sentPI, null);

			SdkLogger.debug(TAG, "sendUpSms", "发送号码：" + destinationAddress);

		} catch (Exception e) {
			// Any exception, including one from a null upSmsCode, is reported and not rethrown.
			SdkLogger.report(TAG, "sendUpSms", "unknown", "", e, 2, "core_4.1.4");
		}
	}

	/**
	 * 写入配置
	 * @param jsonArray 要写入的JSON数据
	 */
	public static synchronized void writeOperatorConfig(JSONArray jsonArray) {
		try {
			// Creates the directory if needed and replaces any existing file with the array's JSON
			// text. Failures are only reported.
			File operatorConfigFile = new File(configDir);
			if (!operatorConfigFile.exists()) {
				operatorConfigFile.mkdirs();
			}

			operatorConfigFile = new File(configFilePath);
			if (operatorConfigFile.exists()) {
				operatorConfigFile.delete();
			}
			operatorConfigFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(configFilePath);
			fos.write(jsonArray.toString().getBytes());
			fos.close();

		} catch (Exception e) {
			SdkLogger.report(TAG, "writeToOperatorConfigFile", "io", "无法将 " + jsonArray.toString() + " 写入到"
					+ configFilePath + "的文件中", e, 2,
					CommonConst.MVE);
		}
	}

	/**
	 * 获取发送上行短信的号码
	 */
	private static synchronized String getTargetNumber(UpSmsCode upSmsCode) {
		// ispId stays 0 when nothing matches. When several entries hold the same code, the last
		// match wins.
		int ispId = 0;
		String destinationAddress = null;

		String operatorCodeStr = TelephonyUtil.getSimOperator(SdkGlobals.context);
		if (!StringUtil.isEmpty(operatorCodeStr)) { // 获取运营商MCC和MNC码
			// 用这个MCC和MNC来匹配运营商配置中的对应关系，确定运营商id
			if (operatorConfigs != null && operatorConfigs.length() > 0) {
				for (int j = 0; j < operatorConfigs.length(); j++) {
					JSONObject obj = (JSONObject) operatorConfigs.opt(j);
					if (obj != null) {
						JSONArray codeJsonArray = obj.optJSONArray("code");
						for (int k = 0; k < codeJsonArray.length(); k++) {
							if (codeJsonArray.optString(k) != null && operatorCodeStr.equals(codeJsonArray.optString(k))) {
								ispId = obj.optInt("operator");
							}
						}
					}
				}
			}

			// The id is passed on even when it is 0, so UpSmsCode decides the number in that case.
			destinationAddress = upSmsCode.getTargetNumber(ispId);
		} else {
			// With no SIM operator code there is no number, so sendUpSms returns without sending.
			SdkLogger.debug(TAG, "getOperatorIsp", "获取运营商MCC和MNC码为空");
		}

		return destinationAddress;
	}
}
