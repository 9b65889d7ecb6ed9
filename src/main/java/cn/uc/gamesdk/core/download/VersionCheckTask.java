/*
 * start asks the subclass's checkVersion for a download plan. It then either reports the outcome
 * at once, hands a patch to a PatchDownloadTask that reports back through this task, or downloads
 * the full package through the inherited start.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.gamesdk.core.updategame.UpdateResourceInfo;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.File;

/**
 * 先向服务端检查版本，再按结果下载整包或增量包的任务。checkVersion 为阻塞请求，需在非主线程调用 start。
 */
public abstract class VersionCheckTask extends BaseDownloadTask {

	/** 服务端下发的更新类型：增量更新 */
	private static final int DOWNLOAD_TYPE_PATCH = 2;

	/** 版本检查失败 */
	private static final int ERROR_CHECK_VERSION = 30002;

	/**
	 * 检查版本时是否显示加载框
	 */
	protected boolean showLoading;

	/**
	 * 版本检查的结果
	 */
	public static class CheckResult {
		/** 1 整包，2 增量 */
		public int downloadType;
		public String url;
		/** 增量更新时的原始文件 */
		public File targetFile;
		/** 防劫持信息，可为 null */
		public UpdateResourceInfo updateInfo;
	}

	/**
	 * 检查版本，结果写入 checkResult
	 * @param isAll 增量更新不可用时是否取整包下载地址
	 * @return 检查成功时返回 true
	 */
	protected abstract boolean checkVersion(CheckResult checkResult, boolean isAll);

	/**
	 * 检查版本后开始下载：增量更新时下载 patch 合成到原始文件，否则下载整包
	 * @return 下载任务的 taskId
	 */
	public long start(String folderPath, String fileName) {
		CheckResult result = new CheckResult();
		if (!checkVersion(result, true)) {
			// No download task is created here, so -100 is both returned and passed as the task
			// id.
			onFail(-100L, ERROR_CHECK_VERSION);
			return -100L;
		}
		if (StringUtil.isEmpty(result.url)) {
			// 没有需要下载的内容
			SdkLogger.debug(TAG, "start", "无需下载");
			// An empty URL counts as success, with a null file path.
			onSuccess(-100L, null);
			return -100L;
		}
		// For a patch, the folder and file name arguments are not used, because the patch is
		// applied to targetFile.
		if (result.downloadType == DOWNLOAD_TYPE_PATCH) {
			PatchDownloadTask patchTask = new PatchDownloadTask();
			patchTask.setListener(this);
			patchTask.setResourceInfo(result.updateInfo, result.downloadType);
			return patchTask.startWithBaseFile(result.url, result.targetFile);
		}
		setResourceInfo(result.updateInfo, result.downloadType);
		return start(result.url, folderPath, fileName);
	}
}
