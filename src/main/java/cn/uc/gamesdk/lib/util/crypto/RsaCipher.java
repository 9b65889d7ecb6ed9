package cn.uc.gamesdk.lib.util.crypto;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HostConfig;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.net.request.RequestParams;
import cn.uc.gamesdk.lib.prefs.PreferenceStore;
import cn.uc.gamesdk.lib.util.text.StringUtil;

/**
 * 用服务端下发的 RSA 公钥（systemConfig 的 securityKey，Base64 编码的 X.509）加密密码，
 * 服务端用私钥解密。密钥保存在 PreferenceStore 中，进程重启后仍可使用。
 */
public class RsaCipher {
	private static final String TAG = "RsaCipher";
	private static final String PREF_KEY = "securityKey";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	private static String key;

	/**
	 * 加密后以 Base64（不换行）返回
	 *
	 * @param keyIndex 1 用于新密码及一般密码字段，2 用于当前密码；两者使用同一把服务端公钥
	 * @param plain 明文，按 UTF-8 编码
	 * @throws Exception 没有密钥或加密失败
	 */
	public static String encrypt(int keyIndex, String plain) throws Exception {
		String pubKey = key;
		if (StringUtil.isEmpty(pubKey)) {
			pubKey = PreferenceStore.getInstance().getString(PREF_KEY);
		}
		if (StringUtil.isEmpty(pubKey)) {
			throw new IllegalStateException("没有 RSA 公钥");
		}
		key = pubKey;

		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(android.util.Base64.decode(pubKey, android.util.Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
		return new String(Base64.encode(encrypted), Charset.forName("UTF-8"));
	}

	public static void setKey(String securityKey) {
		key = securityKey;
	}

	/**
	 * 把当前密钥保存到本地
	 */
	public static void saveKey() {
		PreferenceStore.getInstance().put(PREF_KEY, key);
	}

	/**
	 * 清除内存和本地保存的密钥
	 */
	public static void clearKey() {
		key = null;
		PreferenceStore.getInstance().put(PREF_KEY, null);
	}

	/**
	 * 服务端解密失败（133）时重新向服务端取密钥，取到后保存
	 *
	 * @return 取到新的密钥时返回 true
	 */
	public static boolean refreshKey() {
		RequestParams params = new RequestParams();
		params.setDebug(SdkGlobals.debug);
		HttpResponse response = ApiClient.request(HostConfig.getApiHost(), "system.config", params, false,
				"core_4.1.4");
		if (!response.isSuccess() || response.getData() == null) {
			SdkLogger.warn(TAG, "refreshKey", "获取密钥失败, code=" + response.getCode());
			return false;
		}
		// 与 systemConfig 的解析一致：有 clientConfig 时从其中取
		JSONObject conf = response.getData();
		if (conf.has("clientConfig")) {
			conf = conf.optJSONObject("clientConfig");
		}
		String securityKey = conf == null ? "" : conf.optString("securityKey", "");
		if (StringUtil.isEmpty(securityKey)) {
			SdkLogger.warn(TAG, "refreshKey", "密钥未下发");
			return false;
		}
		setKey(securityKey);
		saveKey();
		return true;
	}
}
