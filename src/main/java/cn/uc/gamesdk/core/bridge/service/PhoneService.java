/*
 * Lets the page send a plain text SMS. execute routes smsSendMessage to a handler that checks, in
 * order, SIM availability, the SEND_SMS permission, and a non-empty number and text. The first
 * check that fails is returned as an error envelope. All work is done in-line, so isSynch is true
 * for every action.
 */
package cn.uc.gamesdk.core.bridge.service;

import android.Manifest;
import android.telephony.SmsManager;

import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.PermissionUtil;
import cn.uc.gamesdk.lib.util.SimUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONObject;

public class PhoneService extends Service {

  /**
   * 类名称。
   */
  public static final String CLASS_NAME = "PhoneService";
  /**
   * 发送短信
   */
  public static final String METHOD_SMS_SEND_MESSAGE = "smsSendMessage";

  @Override
  public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {
    // A null action throws here; any other unknown action returns null.
    if (action.equals(METHOD_SMS_SEND_MESSAGE)) {
      return smsSendMessage(paramObj);
    }
    return null;
  }

  @Override
  public boolean isSynch(String action) {
    return true;
  }

  /**
   * 发送短信：dstAddr 为接收者号码，text 为消息内容。
   */
  public ServiceResult smsSendMessage(JSONObject object) {
    // optString yields "" for missing keys, which the emptiness check below reports as an empty
    // number or text.
    String dstAddr = object.optString("dstAddr");
    String text = object.optString("text");

    if (!SimUtil.isSimAvailable(SdkGlobals.context)) {
      SdkLogger.info(CLASS_NAME, "smsSendMessage", "SIM卡不可用");
      return ServiceResultConverter.toErrorResult("SIM卡不可用");

    } else if (!PermissionUtil.hasPermission(ctx.getContext(),
        Manifest.permission.SEND_SMS)) {
      SdkLogger.info(CLASS_NAME, "smsSendMessage", "应用程序没有发送短信的权限");
      return ServiceResultConverter.toErrorResult("应用程序没有发送短信的权限");
    } else {
      try {
        if (StringUtil.isNotEmpty(dstAddr) && StringUtil.isNotEmpty(text)) {
          // No sent or delivery intents are passed, so a success result only means SmsManager
          // accepted the message, not that it was delivered.
          SmsManager.getDefault().sendTextMessage(dstAddr, null, text, null, null);
        } else {
          return ServiceResultConverter.toErrorResult("号码或短信内容为空");
        }
      } catch (Exception e) {
        // Any exception from SmsManager is logged and reduced to a generic send-failed error.
        SdkLogger.report(CLASS_NAME, "smsSendMessage", "unknown", "", e, 2, "core_4.1.4");
        return ServiceResultConverter.toErrorResult("发送短信失败");
      }
    }
    return ServiceResultConverter.toWrapSuccessResult(null);
  }

}
