/*
 * Callbacks a download task reports to. DownloadManager invokes onProgress, onSuccess and onFail
 * from the task's download thread.
 */
package cn.uc.gamesdk.core.download;

/**
 * 下载任务的回调
 */
public interface DownloadListener {

	/**
	 * @param exceptionCode 失败原因，如 20000 无 SD 卡、30000 文件准备失败、30001 打 patch 失败
	 */
	void onFail(long taskId, int exceptionCode);

	void onProgress(long taskId, int percent);

	void onStart(long taskId);

	void onStop(long taskId);

	/**
	 * @param filePath 下载完成的文件
	 */
	void onSuccess(long taskId, String filePath);
}
