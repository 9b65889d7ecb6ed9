package cn.uc.gamesdk.core.download;

import android.os.Environment;

import java.io.File;

/**
 * 下载的默认保存位置
 */
public class DownloadConstants {

	/** 未指定文件夹时保存在 SD 卡的这个文件夹 */
	public static final String DEFAULT_FOLDER = Environment.getExternalStorageDirectory()
			+ File.separator + "ucgamesdk" + File.separator + "download";

	/** 传入这个文件名时，文件名取下载地址的最后一段 */
	public static final String DEFAULT_FILE_NAME = null;
}
