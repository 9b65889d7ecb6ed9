package cn.uc.gamesdk.lib.util.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;

/**
 * 文件工具
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 以 UTF-8 写入字符串，覆盖原文件，按需创建目录；失败只记日志
	 */
	public static void writeString(String path, String content) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
		} catch (IOException e) {
			SdkLogger.logError(TAG, "writeString", "写入文件失败: " + path, e);
		} finally {
			IoUtil.closeQuietly(out);
		}
	}
}
