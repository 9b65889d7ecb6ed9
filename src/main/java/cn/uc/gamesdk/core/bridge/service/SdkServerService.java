/*
 * Forwards a page request to the SDK server. callSdkServer encrypts the configured password fields
 * in the data object, adds the global sid, posts the request through ApiClient, and converts the
 * reply into a result. processPassword fills a map with the plaintext of each field it encrypts.
 * callSdkServer uses that map to restore the data before retrying after an RSA key refresh. A
 * successful reply carrying a new sid starts session refresh through LoginManager, and isSynch
 * reports every action as asynchronous.
 */
package cn.uc.gamesdk.core.bridge.service;

import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.bridge.api.Service;
import cn.uc.gamesdk.core.bridge.api.ServiceResult;
import cn.uc.gamesdk.core.bridge.service.ctrl.SdkServiceServiceConfigCtrl;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.crypto.RsaCipher;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServerService extends Service {

  /** 类名称。 */
  public static final String CLASS_NAME = "SdkServerService";
  /** 调用服务。 */
  public static final String METHOD_CALL_SDK_SERVER = "callSdkServer";

  /** 把service请求数据中密码处理。 */
  private boolean processPassword(String service, JSONObject paramDataObj,
      Map<String, String> originalPassword) {
    // Any false return makes callSdkServer stop with an empty error message, so each failure is
    // only visible through these reports.
    if (StringUtil.isEmpty(service)) {
      SdkLogger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的service为空！", null, 2, "core_4.1.4");
      return false;
    }

    if (paramDataObj == null) {
      SdkLogger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的paramDataObj为空!", null, 2, "core_4.1.4");
      return false;
    }

    if (originalPassword == null) {
      SdkLogger.report(CLASS_NAME, "processPassword", "INNER", "传递过来的originalPassword为空!", null, 2,
          "core_4.1.4");
      return false;
    }

    // Scans the config for the entry whose service matches and encrypts each field it lists. If no
    // entry matches, the data goes out unchanged and the method returns true.
    JSONArray sdkServerConfig = SdkServiceServiceConfigCtrl.getSdkServiceConfig();

    try {
      for (int i = 0; i < sdkServerConfig.length(); i++) {
        JSONObject nodeObj = sdkServerConfig.getJSONObject(i);
        String serviceString = nodeObj.optString("service");

        if (StringUtil.isNotEmpty(serviceString) && service.equals(serviceString)) {
          JSONArray fields = nodeObj.getJSONArray("fields");

          for (int f = 0; f < fields.length(); f++) {
            JSONObject fieldsObj = fields.getJSONObject(f);
            String name = fieldsObj.optString("name");
            int securityFmt = fieldsObj.optInt("securityFmt");

            if (StringUtil.isEmpty(name)) {
              SdkLogger.report(CLASS_NAME, "processPassword", "resource",
                  "本地保存的sdkServer_service_config.json异常，本地存储的文件内容为" + sdkServerConfig.toString(),
                  null, 2, "core_4.1.4");
              return false;
            }

            // getString throws when a configured field is absent from the request, and the
            // JSONException branch then returns false. Fields handled before that point have
            // already been replaced with ciphertext.
            String value = paramDataObj.getString(name);
            originalPassword.put(name, value);

            // securityFmt picks RsaCipher mode 1 or 2. An absent value reads as 0 and, like any
            // other number, falls to the default branch and fails the whole call.
            switch (securityFmt) {
              case 1: {
                String rsaValue = RsaCipher.encrypt(1, value);
                paramDataObj.put(name, rsaValue);
              }
              break;
              case 2: {
                String rsaValue = RsaCipher.encrypt(2, value);
                paramDataObj.put(name, rsaValue);
              }
              break;
              default:
                SdkLogger.report(CLASS_NAME, "processPassword", "resource",
                    "本地保存的sdkServer_service_config.json配置信息异常，本地存储的文件内容为"
                        + sdkServerConfig.toString(), null, 2, "core_4.1.4");
                return false;
            }
          }

          // Only the first matching config entry is used.
          break;
        }
      }

    } catch (JSONException e) {
      SdkLogger.report(CLASS_NAME, "processPassword", "resource",
          "sdkServer_service_config.json解析异常，本地存储的文件内容为" + sdkServerConfig.toString(), null, 2,
          "core_4.1.4");
      return false;
    } catch (Exception e) {
      SdkLogger.report(CLASS_NAME, "processPassword", "resource", "对密码进行RSA加密异常", e, 2, "core_4.1.4");
      return false;
    }

    return true;
  }

  /** 调用sdk的服务器数据。 */
  public ServiceResult callSdkServer(int retry, JSONObject paramObj,
      final String callbackId) {
    try {
      // dataObj is the same object held inside paramObj, so the sid and encryption changes persist
      // in paramObj. A retry that recurses with paramObj therefore sees the plaintext restored
      // below. Missing data gets a fresh empty object instead.
      String url = paramObj.optString("url", null);
      String service = paramObj.optString("service");
      JSONObject dataObj = paramObj.optJSONObject("data");
      if(dataObj == null){
        dataObj = new JSONObject();
        SdkLogger.warn(CLASS_NAME,"callSdkServer","paramObj 没有data传递");
      }
      
      // 对密码字段进行加密处理，并保存原文
      Map<String, String> originalPassword = new HashMap<String, String>();
      // Plaintext must be saved before the request, because a code 133 reply needs it to
      // re-encrypt under a new key.
      if (!processPassword(service, dataObj, originalPassword)) {
        return ServiceResultConverter.toErrorResult("");
      }
      // 往data里面添加sid
      dataObj.put("sid", SdkGlobals.sid);
      HttpResponse httpResponse =
          ApiClient.request(url, service, dataObj.toString(), "core_4.1.4");
      // The sid and timeout are read only when the reply's data is a JSON object. An empty sid
      // leaves the current session refresh untouched.
      if (httpResponse.isSuccess()) {
        // 保存返回的sid
        if (httpResponse.getData() instanceof JSONObject) {
          JSONObject data = httpResponse.getData();
          String newSid = data.optString("sid");
          int timeout = data.optInt("timeout");
          if (newSid != null && !"".equals(newSid)) {
            // 启动sid刷新
            LoginManager.startSessionRefresh(newSid, timeout);
          }
        }
        // Success replies pass the whole HttpResponse JSON through unwrapped.
        return ServiceResultConverter.toSuccessResult(httpResponse.toJson());
      } else {
        // Code 133 refreshes the RSA key, then, if a retry remains, puts the plaintext back so the
        // recursive call encrypts it with the new key. Starting from execute's retry of 1, there
        // are at most two requests: a first 133 recurses with 0, and a second 133 ends with the
        // network error.
        if (httpResponse.getCode() == 133) {// 验证没成功
          if (!RsaCipher.refreshKey()) {
            return ServiceResultConverter.toErrorResult("网络没有响应，请稍后再试");
          }
          if (retry > 0) {// 重新验证一遍
            for (String key : originalPassword.keySet()) {
              if (!originalPassword.containsKey(key)) {
                SdkLogger
                    .report(CLASS_NAME, "callSdkServer", "INNER", "对" + service + "重新发送请求时出现异常，重新发送请求中，无" + key + "属性",
                        null, 2, "core_4.1.4");
                return ServiceResultConverter.toErrorResult("网络错误。");
              }
              dataObj.remove(key);
              dataObj.put(key, originalPassword.get(key));
            }
            return callSdkServer(retry - 1, paramObj, callbackId);
          }
          return ServiceResultConverter.toErrorResult("网络错误。");
        } else if (httpResponse.getCode() == 134) {
          return ServiceResultConverter.toErrorResult("验证失败，请重新输入密码！");
        }
      }
      return ServiceResultConverter.toErrorResult(httpResponse.getMessage());
    } catch (JSONException e) {
      // JSON errors while adding the sid or restoring fields are reported with the service name
      // and returned as an error result.
      SdkLogger.report(CLASS_NAME, "callSdkServer", "json",
          "为请求添加sid异常，将影响请求的进行。请求的service为" + paramObj.optString("service"), null, 2,
          "core_4.1.4");
      return ServiceResultConverter.toErrorResult("callSdkServer",e);
    }
  }

  @Override
  public ServiceResult execute(String action, JSONObject paramObj, String callbackId) {
    if (action.equals(METHOD_CALL_SDK_SERVER)) {
      // Every page call starts with one retry allowed for the key-refresh case.
      return callSdkServer(1, paramObj, callbackId);
    }
    return null;
  }

  @Override
  public boolean isSynch(String action) {
    return false;
  }

}
