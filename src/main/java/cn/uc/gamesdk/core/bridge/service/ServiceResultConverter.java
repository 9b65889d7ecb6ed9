/*
 * Builds the ServiceResult envelopes that bridge services return to the page. Error and
 * wrapped-success results go through toServiceResult, which puts data, success and msg into a new
 * JSONObject with status OK. toSuccessResult passes the caller's own object through unwrapped. A
 * success with no data and a blank message reuses one shared default object.
 */
package cn.uc.gamesdk.core.bridge.service;

import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 服务类结果结果转换器。 */
public class ServiceResultConverter {

  /** 类名称。 */
  public static final String CLASS_NAME = "ServiceResultConverter";

  private static final String KEY_DATA = "data";
  private static final String KEY_SUCCESS = "success";
  private static final String KEY_MSG = "msg";
  private static final String KEY_CODE = "code";

  /** 默认成功 JSON 内容。 */
  private static final JSONObject DEFAULT_SUCCESS_JSON = new JSONObject();

  static {
    try {
      // org.json's put removes the key when given null, so the default holds only success true and
      // code 1.
      DEFAULT_SUCCESS_JSON.put(KEY_DATA, null);
      DEFAULT_SUCCESS_JSON.put(KEY_SUCCESS, true);
      DEFAULT_SUCCESS_JSON.put(KEY_MSG, null);
      DEFAULT_SUCCESS_JSON.put(KEY_CODE, 1);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 未发现该服务。
   * @param service 服务
   * @param action 动作
   */
  public static ServiceResult toActionNotFoundResult(String service, String action) {
    // For example, service "Pay" and action "x" give the message "Service=Pay,Action=x not found".
    return toErrorResult("Service=" + service + ",Action=" + action + " not found");
  }

  /**
   * 失败错误。
   * @param errorMsg 错误消息
   */
  public static ServiceResult toErrorResult(String errorMsg) {
    return toServiceResult(false, null, errorMsg);
  }

  /**
   * 失败错误。
   * @param method 方法名
   * @param e 异常
   */
  public static ServiceResult toErrorResult(String method, Exception e) {
    // An exception without a message produces "Error=null" in the text.
    return toErrorResult("Method=" + method + ",Error=" + e.getMessage());
  }

  /**
   * 失败错误。
   * @param method 方法名
   * @param e 异常
   */
  public static String toErrorResultStr(String method, Exception e) {
    return toErrorResult("Method=" + method + ",Error=" + e.getMessage()).toString();
  }

  /**
   * 将结果转为服务响应。
   * @param success 是否成功
   * @param data 数据
   * @param msg 错误信息
   * @return 服务结果
   */
  private static ServiceResult toServiceResult(boolean success, Object data, String msg) {

    JSONObject retObj;
    // The shared default instance goes to every such caller, so changing its contents would change
    // every later default success result.
    if (success && data == null && StringUtil.isBlank(msg)) {
      retObj = DEFAULT_SUCCESS_JSON;
    } else {
      retObj = new JSONObject();

      try {
        // A null data or msg likewise leaves its key out, and unlike the default, this path writes
        // no code key.
        retObj.put(KEY_DATA, data);
        retObj.put(KEY_SUCCESS, success);
        retObj.put(KEY_MSG, msg);
      } catch (JSONException e) {
        SdkLogger.report(CLASS_NAME, "toServiceResult", "json", "", e, 2, "core_4.1.4");
      }
    }

    return new ServiceResult(ServiceResult.Status.OK, retObj);
  }

  /**
   * 转为成功。
   * @param obj 数据对象
   * @return 服务结果
   */
  public static ServiceResult toSuccessResult(JSONObject obj) {
    // The caller's object becomes the result as is, with no success or msg fields added.
    return new ServiceResult(ServiceResult.Status.OK, obj);
  }

  /**
   * 将结果转为成功的服务响应。
   * @param data 数据
   * @return 服务结果
   */
  public static ServiceResult toWrapSuccessResult(Object data) {
    // An empty message combined with null data lets toServiceResult pick the shared default
    // envelope.
    return toServiceResult(true, data, "");
  }

}
