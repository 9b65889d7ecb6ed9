/*
 * Performs incremental updates: it downloads a patch and applies it onto an existing base file.
 * startWithBaseFile records the base file and downloads the patch into the same folder. When the
 * download finishes, onSuccess runs applyPatch, which writes the patched result to "<base>.temp"
 * through SdkResPatch and swaps it in for the base file. The listener then gets either the base
 * file's path or failure code 30001. The plain start method is blocked, so baseFile is always set
 * before a download can succeed.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.gamesdk.core.so.SdkResPatch;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.UrlUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.File;

public class PatchDownloadTask extends BaseDownloadTask
{
	/**
	 * 原始的资源包
	 */
	private File baseFile;
	
	/**
	 * 打patch
	 * @param patch patch文件路径
	 * @return
	 */
	private boolean applyPatch(String patch)
	{
		// baseFile is set by startWithBaseFile, the only way to start this task.
		String basePath = baseFile.getAbsolutePath();
		String destPath = basePath + ".temp";
		boolean patchSucc = false;
			
		if(StringUtil.isEmpty(basePath) || StringUtil.isEmpty(patch))
		{
			
			SdkLogger.error(TAG, "combine", "参数异常 - patchPath:" + patch + " basePath:" + basePath);
			return patchSucc;
		}
		
		SdkLogger.debug(TAG, "combine", "patchPath:" + patch + " basePath:" + basePath);
		patchSucc = SdkResPatch.patch(basePath,
				destPath, patch);
		SdkLogger.debug(TAG, "afterDownload", "打patch" + (patchSucc ? "成功" : "失败"));

		if (patchSucc) {
			boolean deletebase = baseFile.delete();
			// The base file is deleted before the rename, so a failed rename leaves no base file
			// and reports failure.
			if (deletebase && new File(destPath).renameTo(baseFile)) {
				patchSucc = true;
			} else {
				patchSucc = false;
			}
			SdkLogger.debug(TAG, "afterDownload",
					"完整的patch流程：" + (patchSucc ? "成功" : "失败"));
		} else {
			// A failed patch also deletes the base file.
			baseFile.delete();
		}

		// The downloaded patch is removed whether or not the patch succeeded.
		new File(patch).delete();
		return patchSucc;
	}

	/**
	 * 增量下载
	 * 
	 * @param url
	 *            下载url
	 * @param baseFile
	 *            增量下载对应的原始文件
	 * @return
	 */
	public long startWithBaseFile(String url, File baseFile)
	{
		if (baseFile == null || !baseFile.exists())
		{
			SdkLogger.error(TAG, "start", "invalidate baseFile");
			// A missing base file is reported as 30003, and no download is created.
			onFail(-100L, 30003);
			return -100L;
		}

		this.baseFile = baseFile;

		// Calls the parent's start directly, which bypasses the override below. The patch is
		// saved beside the base file, named after the URL.
		return super.start(url, baseFile.getParent(), UrlUtil.getFileName(url));
	}

	@Override
	public long start(String url, String folderPath, String fileName)
	{
		throw new RuntimeException("IncreaseDownload should invoke start(url,baseFile)");
	}
	
	@Override
	protected void setTaskState(long taskId)
	{
		DownloadManager.getInstance().setTaskState(taskId, 102);

	}
	
	@Override
	public void onSuccess(long taskId, String filePath)
	{
		boolean patchSucc = applyPatch(filePath);
		// The patch is applied even when no listener is set.
		if (listener != null)
		{
			if (patchSucc)
			{
				listener.onSuccess(taskId, baseFile.getAbsolutePath());
			}
			else
			{
				listener.onFail(taskId, 30001);
			}
		}
	}
}
