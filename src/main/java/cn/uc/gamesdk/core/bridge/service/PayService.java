/*
 * Dispatches payment-related actions from the JavaScript bridge: execute matches the action string
 * against the constants below and routes it to a private handler, returning null for any name it
 * doesn't know. Synchronous handlers build a JSON envelope through ServiceResultConverter and
 * return it at once. The two Alipay handlers first return a kept-open NO_RESULT. They then post
 * work to the UI thread, start PayManager.alipay with a Handler, and later push the outcome to the
 * page with ctx.sendJavascript under the same callbackId. getPaymentInfo reads the shared
 * SdkGlobals.paymentInfo, and payNotifyCp hands an order built from page parameters to
 * PayManager.notifyPayResult.
 */
package cn.uc.gamesdk.core.bridge.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.pay.PayManager;
import cn.uc.gamesdk.core.pay.alipay.BaseHelper;
import cn.uc.gamesdk.core.view.SdkViewCtrl;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.info.OrderInfo;
import cn.uc.gamesdk.lib.info.PaymentInfo;
import cn.uc.gamesdk.lib.util.crypto.Base64;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends Service {

  /**
   * Action names the page passes to execute; getSupports also reports some of them back to the
   * page as the list of available payment methods.
   */
  private static final String ACTION_GET_PAYMENT_INFO = "getPaymentInfo";

  private static final String ACTION_PAY_NOTIFY_CP = "payNotifyCp";

  private static final String ACTION_CMCC_PAY = "cmccPay";

  private static final String ACTION_EXIT_SDK = "exitSdk";

  private static final String ACTION_ALIX_PAY = "alixPay";

  private static final String ACTION_CMCC_GAME_PAY = "cmccGamePay";
  private static final String ACTION_AES_ENCRYPT = "aesEncrypt";
  private static final String ACTION_SIMPLE_ALIPAY = "simpleAlipay";
  private static final String ACTION_GET_SUPPORTS = "getSupports";
  private static final String TAG = "PayService";

  /**
   * The 16-character check counts characters, not bytes: a key with multi-byte characters encodes
   * to more than 16 bytes, cipher.init rejects the IV of that length, and the catch returns the
   * encryption-failed error. A missing key defaults to "" and fails the length check with the
   * format error.
   */
  private ServiceResult aesEncrypt(final JSONObject paramObj) {
    ServiceResult result = null;
    String key = paramObj.optString("key", "");
    String plaintext = paramObj.optString("plaintext", "");
    if (key == null || key.length() != 16) {
      return ServiceResultConverter.toErrorResult("key格式不对");
    }
    try {
      byte[] keyBytes = key.getBytes();
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      // PKCS5 padding rounds the output up to whole 16-byte blocks before Base64. For example, a
      // 5-byte plaintext gives 16 bytes, and a 16-byte plaintext gives 32 bytes.
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // The key bytes double as the CBC IV, so the page needs only the key to reproduce the same
      // IV.
      IvParameterSpec iv = new IvParameterSpec(keyBytes);
      cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
      byte[] ciphertext = cipher.doFinal(plaintext.getBytes("UTF-8"));
      String output = new String(Base64.encode(ciphertext));
      JSONObject outputObj = new JSONObject();
      outputObj.put("ciphertext", output);
      result = ServiceResultConverter.toWrapSuccessResult(outputObj);
    } catch (Exception e) {
      result = ServiceResultConverter.toErrorResult("AES加密失败",e);
    }
    return result;
  }

  /** 支付宝插件*/
  private ServiceResult alixPay(final JSONObject paramObj, final String callbackId) {
    // payInfo is forwarded as given to PayManager.alipay; a missing key yields null.
    final String payInfo = paramObj.optString("payInfo", null);
    // The Handler is built inside this Runnable because new Handler() binds to the calling
    // thread's Looper, so handleMessage then runs on the UI thread.
    this.ctx.runOnUiThread(new Runnable() {
        @Override
      public void run() {
        @SuppressLint("HandlerLeak")
          Handler callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
              try {
                String resultInfo = (String) msg.obj;
                SdkLogger.info(PayService.TAG, "alixPay", "in callbackHandler 支付宝插件回调结果="
                    + resultInfo);
                // what 1 carries the plugin's result string, and what -1 means the plugin is not
                // installed. Any other code is ignored and sends no callback, as does what 1 with
                // a null string.
                switch (msg.what) {
                  case 1:
                    if (resultInfo != null) {
                      try {
                        // Splits the ';'-separated result into JSON and keeps the unparsed text
                        // under rawResult unless the parser already produced that key.
                        JSONObject resultObj = BaseHelper.string2JSON(resultInfo, ";");
                        if(resultObj!=null &&
                            !resultObj.has("rawResult")){
                              resultObj.put("rawResult", resultInfo);
                            }
                        ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(resultObj)
                            .toSuccessCallbackString(callbackId));
                      } catch (Exception e) {
                        e.printStackTrace();
                        // Failures still go through the success callback, so the page must read
                        // the success flag in the envelope rather than rely on which callback
                        // fired.
                        ctx.sendJavascript(ServiceResultConverter.toErrorResult("alixPay", e)
                            .toSuccessCallbackString(callbackId));
                      }
                    }
                    break;
                  case -1:
                    // The not-installed case answers with HttpResponse-shaped JSON carrying code
                    // -9, passed through unwrapped by toSuccessResult.
                    HttpResponse response = HttpResponse.error(-9, "支付宝插件需要安装");
                    ctx.sendJavascript(ServiceResultConverter.toSuccessResult(response.toJson())
                        .toSuccessCallbackString(callbackId));
                    break;
                  default:
                    break;
                }
                super.handleMessage(msg);
              } catch (Exception e) {
                SdkLogger.report(PayService.TAG, "alixPay", "INNER", "", e, 2, "core_4.1.4");
              }
            }
          };
          PayManager.alipay(ctx.getContext(), payInfo, callbackHandler);
      }
    });
    // NO_RESULT with keepCallback leaves the page's callback registered, so the sendJavascript
    // calls made later from the Handler can still reach callbackId.
    ServiceResult result = new ServiceResult(ServiceResult.Status.NO_RESULT);
    result.setKeepCallback(true);
    return result;
  }

  /** 退出SDK。 */
  private ServiceResult exitSdk() {
    // Closes the SDK view and answers with the default success envelope.
    SdkViewCtrl.getInstance().finish();
    return ServiceResultConverter.toWrapSuccessResult(null);
  }

  /** 获取支持的交易方式。 */
  private ServiceResult getSupports() {
    // simpleAlipay is listed only when its class can be loaded, and the rest are always listed.
    // Without the smart SDK the array is ["alixPay","cmccPay","aesEncrypt"].
    JSONArray result = new JSONArray();
    // simpleAlipay
    if (hasSimpleAlipay()) {
      result.put(ACTION_SIMPLE_ALIPAY);
    }
    // alixPay
    result.put(ACTION_ALIX_PAY);
    // cmccPay
    result.put(ACTION_CMCC_PAY);
    // aesEncrypt
    result.put(ACTION_AES_ENCRYPT);
    return ServiceResultConverter.toWrapSuccessResult(result);
  }

  /** 是否存在支付宝智能SDK */
  private boolean hasSimpleAlipay() {
    boolean result = false;
    try {
      // This is a presence probe: only ClassNotFoundException is caught, so the result is false
      // exactly when the class lookup fails.
      Class.forName("com.alipay.sdk.app.PayTask");
      result = true;
    } catch (ClassNotFoundException e) {
      SdkLogger.info(TAG, "getSupports", "不存在智能SDK");
    }
    return result;
  }

  /** 支付宝智能SDK */
  private ServiceResult simpleAlipay(final JSONObject paramObj, final String callbackId) {
    // The class is checked again at call time, so the page gets an error result instead of a
    // failing call if the class is absent.
    if (hasSimpleAlipay()) {
      final String payInfo = paramObj.optString("payInfo", null);
      this.ctx.runOnUiThread(new Runnable() {
          @Override
        public void run() {
          @SuppressLint("HandlerLeak")
            Handler callbackHandler = new Handler() {
              @Override
              public void handleMessage(Message msg) {
                try {
                  String resultInfo = (String) msg.obj;
                  SdkLogger.info(PayService.TAG, "simpleAlipay", "in callbackHandler 支付宝智能SDK回调结果="
                      + resultInfo);
                  // Only what 1 is handled here; any other code leaves the kept-open callback
                  // without a reply.
                  switch (msg.what) {
                    case 1:
                      if (resultInfo != null) {
                        try {
                          JSONObject resultObj = BaseHelper.string2JSON(resultInfo, ";");
                          if(resultObj!=null &&
                              !resultObj.has("rawResult")){
                                resultObj.put("rawResult", resultInfo);
                              }
                          ctx.sendJavascript(ServiceResultConverter.toWrapSuccessResult(resultObj)
                              .toSuccessCallbackString(callbackId));
                        } catch (Exception e) {
                          e.printStackTrace();
                          ctx.sendJavascript(ServiceResultConverter.toErrorResult("simpleAlipay", e)
                              .toSuccessCallbackString(callbackId));
                        }
                      }
                      break;
                    default:
                      break;
                  }
                } catch (Exception e) {
                  SdkLogger
                  .report(PayService.TAG, "simpleAlipay", "INNER", "", e, 2, "core_4.1.4");
                }
              }
            };
          // Waits until the SDK view has an Activity and passes that Activity, rather than
          // ctx.getContext(), to PayManager.alipay.
          SdkViewCtrl.getInstance().runWhenActivityReady(new Callback<Activity>() {
              @Override
              public void callback(Integer code, Activity activity) {
                PayManager.alipay(activity, payInfo, callbackHandler);
              }
            });
        }
      });
      ServiceResult result = new ServiceResult(ServiceResult.Status.NO_RESULT);
      result.setKeepCallback(true);
      return result;
    }
    return ServiceResultConverter.toErrorResult("不存在支付宝智能SDK");
  }

  @Override
  public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {
    // Unmatched actions fall through to null.
    if (ACTION_GET_PAYMENT_INFO.equals(action)) {
      return getPaymentInfo();
    } else if (ACTION_PAY_NOTIFY_CP.equals(action)) {
      return payNotifyCp(paramObj);
    } else if (ACTION_EXIT_SDK.equals(action)) {
      return exitSdk();
    } else if (ACTION_ALIX_PAY.equals(action)) {
      return alixPay(paramObj, callbackId);
    } else if (ACTION_AES_ENCRYPT.equals(action)) {
      return aesEncrypt(paramObj);
    } else if (ACTION_GET_SUPPORTS.equals(action)) {
      return getSupports();
    } else if (ACTION_SIMPLE_ALIPAY.equals(action)) {
      return simpleAlipay(paramObj, callbackId);
    }
    return null;
  }

  public ServiceResult getPaymentInfo() {
    PaymentInfo paymentInfo = SdkGlobals.paymentInfo;
    if (null == paymentInfo) {
      // When no payment info has been stored, a blank PaymentInfo is used so the page still
      // receives every key.
      paymentInfo = new PaymentInfo();
    }
    JSONObject result = new JSONObject();
    try {
      result.put("roleId", paymentInfo.getRoleId());
      result.put("roleName", paymentInfo.getRoleName());
      result.put("grade", paymentInfo.getGrade());
      result.put("callbackInfo", paymentInfo.getCustomInfo());
      // callbackUrl is always sent empty, whatever the stored info holds.
      result.put("callbackUrl", "");
      result.put("allowContinuousPay", paymentInfo.isAllowContinuousPay());
      result.put("notifyUrl", paymentInfo.getNotifyUrl());
      result.put("transactionNumCP", paymentInfo.getTransactionNumCP());
      // The amount is formatted to two decimals and parsed back to a double. For example, 7
      // becomes "7.00" and then 7.0, and 0.5 becomes ".50" and then 0.5, since '#' allows no
      // leading digit. Locale.CHINESE keeps '.' as the decimal mark, so parseDouble accepts the
      // text.
      DecimalFormat fnum = (DecimalFormat) NumberFormat.getInstance(Locale.CHINESE);
      fnum.applyPattern("#.00");
      result.put("amount", Double.parseDouble(fnum.format(paymentInfo.getAmount())));
    } catch (JSONException e) {
      SdkLogger.report("PayService", "getPaymentInfo", "json", paymentInfo.toString(), null, 2, "core_4.1.4");
      return ServiceResultConverter.toErrorResult(ACTION_GET_PAYMENT_INFO,e);
    } catch (NumberFormatException e) {
      SdkLogger.logError(TAG, "getPaymentInfo", "转换double类型报错", e);
      return ServiceResultConverter.toErrorResult(ACTION_GET_PAYMENT_INFO,e);
    }
    return ServiceResultConverter.toWrapSuccessResult(result);
  }

  @Override
  public boolean isSynch(String action) {
    // Only these three names report asynchronous handling; every other action, including
    // simpleAlipay, reports true.
    if (ACTION_CMCC_PAY.equals(action) || ACTION_CMCC_GAME_PAY.equals(action)
        || ACTION_ALIX_PAY.equals(action)) {
      return false;
    }
    return true;
  }

  /** 通知CP 调用结果。 */
  public ServiceResult payNotifyCp(JSONObject paramObj) {
    // Missing fields take org.json's fallbacks: optString gives "", optDouble gives NaN (cast to
    // float NaN), and optInt gives 0. The result flag alone defaults to 1 when code is absent.
    OrderInfo orderInfo = new OrderInfo();
    orderInfo.setOrderId(paramObj.optString("orderId"));
    orderInfo.setOrderAmount((float) paramObj.optDouble("orderAmount"));
    orderInfo.setPayWay(paramObj.optInt("payWay"));
    orderInfo.setPayWayName(paramObj.optString("payWayName"));
    int orderResultFlag = paramObj.optInt("code", 1);
    PayManager.notifyPayResult(orderInfo, orderResultFlag);
    return ServiceResultConverter.toWrapSuccessResult(null);
  }

}
