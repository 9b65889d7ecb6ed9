/*
 * A singleton that maps the manager's result codes 10000 to 10003 to short log text. Any other
 * value is echoed after an unknown-result prefix.
 */
package cn.uc.gamesdk.core.download;

/**
 * 下载库结果码的说明文字，供日志使用
 */
public class DownloadResultText {

	private static final DownloadResultText instance = new DownloadResultText();

	public static DownloadResultText getInstance() {
		return instance;
	}

	public String getCreateResultText(int result) {
		switch (result) {
		case DownloadManager.RESULT_OK:
			return "成功";
		case DownloadManager.RESULT_INVALID_PARAM:
			return "参数错误";
		case DownloadManager.RESULT_NO_TASK:
			return "任务不存在";
		case DownloadManager.RESULT_TASK_EXISTS:
			return "任务已经存在";
		default:
			return "未知结果:" + result;
		}
	}
}
