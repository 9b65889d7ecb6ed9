/*
 * Lazily loads the bundled asset that lists, per service, the fields to encrypt before a request,
 * and keeps the parsed array in a static field for all later calls.
 */
package cn.uc.gamesdk.core.bridge.service.ctrl;

import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.InputStream;

import org.json.JSONArray;

/**
 * 读取随库打包的 sdkServer_service_config.json：每个服务在请求前要 RSA 加密的字段。
 */
public class SdkServiceServiceConfigCtrl {

	private static final String TAG = "SdkServiceServiceConfigCtrl";
	private static final String CONFIG_PATH = "ucgamesdk/config/sdkServer_service_config.json";

	private static JSONArray config = null;

	/**
	 * @return [{service, fields:[{name, securityFmt}]}]，读不到时为空数组
	 */
	public static synchronized JSONArray getSdkServiceConfig() {
		// The cache is set only after a successful parse, so a failed read leaves it null and the
		// next call tries the asset again.
		if (config == null) {
			InputStream in = null;
			try {
				in = ToastUtil.openAsset(CONFIG_PATH);
				config = new JSONArray(new String(IoUtil.readBytes(in), "UTF-8"));
			} catch (Exception e) {
				SdkLogger.report(TAG, "getSdkServiceConfig", "resource", "读取" + CONFIG_PATH + "失败", e, 2, "core_4.1.4");
				return new JSONArray();
			} finally {
				IoUtil.closeQuietly(in);
			}
		}
		return config;
	}
}
