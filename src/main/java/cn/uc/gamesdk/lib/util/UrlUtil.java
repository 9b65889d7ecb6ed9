package cn.uc.gamesdk.lib.util;

/**
 * 网址工具
 */
public class UrlUtil {

	/**
	 * @return 网址路径的最后一段（不含查询串与锚点），如 http://h/a/b.apk?x=1 得 b.apk
	 */
	public static String getFileName(String url) {
		String path = url;
		int end = path.indexOf('?');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		end = path.indexOf('#');
		if (end >= 0) {
			path = path.substring(0, end);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
