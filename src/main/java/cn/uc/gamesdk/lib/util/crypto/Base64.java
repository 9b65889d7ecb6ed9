package cn.uc.gamesdk.lib.util.crypto;

/**
 * Base64 编码（不换行），交给 android.util.Base64
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
