package cn.uc.gamesdk.lib.util.text;

import java.util.Locale;

import android.os.Bundle;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * @return null、空串或只含空白字符时返回 true
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 两个都为 null 时相等
	 */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return 以网络协议开头的文件名（http、https、ftp）返回 true
	 */
	public static boolean isRemoteFile(String fileName) {
		if (fileName == null) {
			return false;
		}
		String name = fileName.trim().toLowerCase(Locale.US);
		return name.startsWith("http://") || name.startsWith("https://") || name.startsWith("ftp://");
	}

	/**
	 * Bundle 的文本形式，用于日志
	 */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}
}
