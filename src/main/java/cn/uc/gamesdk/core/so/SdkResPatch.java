/*
 * Builds a new file by applying a bsdiff patch to a base file. Both inputs are read fully into
 * memory, then jbsdiff writes the result straight into the destination stream, which is always
 * closed afterwards.
 */
package cn.uc.gamesdk.core.so;

import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 合成增量包：原始文件 + bsdiff 格式的 patch 得到新文件（由 jbsdiff 完成）
 */
public class SdkResPatch {

	private static final String TAG = "SdkResPatch";

	/**
	 * @param basePath 原始文件
	 * @param destPath 合成的新文件
	 * @param patchPath patch 文件
	 * @return 合成成功时返回 true
	 */
	public static boolean patch(String basePath, String destPath, String patchPath) {
		OutputStream out = null;
		try {
			byte[] base = readFile(basePath);
			byte[] patch = readFile(patchPath);
			out = new FileOutputStream(destPath);
			// Any exception is caught below, logged and returned as false. Examples are a missing
			// input file or a malformed patch. Because destPath is opened before patching, it may
			// already exist, empty or partly written.
			Patch.patch(base, patch, out);
			return true;
		} catch (Exception e) {
			SdkLogger.error(TAG, "patch", "合成失败: " + e);
			return false;
		} finally {
			IoUtil.closeQuietly(out);
		}
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return IoUtil.readBytes(in);
		} finally {
			IoUtil.closeQuietly(in);
		}
	}
}
