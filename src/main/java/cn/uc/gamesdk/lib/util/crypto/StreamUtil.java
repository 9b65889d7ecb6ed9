package cn.uc.gamesdk.lib.util.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 本地配置文件的内容与校验码
 */
public class StreamUtil {
	private static final String TAG = "StreamUtil";

	/**
	 * 配置文件以 UTF-8 明文保存
	 */
	public static String decode(byte[] data) {
		return new String(data, Charset.forName("UTF-8"));
	}

	/**
	 * @return 流内容的 MD5（小写十六进制），读取失败时为 null
	 */
	public static String digest(InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			SdkLogger.logError(TAG, "digest", "读取失败", e);
		} catch (NoSuchAlgorithmException e) {
			SdkLogger.logError(TAG, "digest", "不支持 MD5", e);
		}
		return null;
	}
}
