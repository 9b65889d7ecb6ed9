/*
 * Keeps a locked registry of unfinished tasks keyed by an increasing id. createTask registers one
 * task per target file, the setters attach a listener, a state, a content-type blacklist and extra
 * source URLs, and startTask runs the task on a new thread. That thread tries the task's own URL
 * and then each added source in order until one succeeds, streaming into the target file and
 * reporting progress. Afterwards the task leaves the registry, the file is deleted on failure, and
 * the listener gets onSuccess with the absolute path or onFail with the last error code.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.util.IoUtil;
import cn.uc.gamesdk.lib.util.crypto.StreamUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * 下载管理：每个任务在后台线程用 HTTP 把文件下载到指定的文件夹和文件名，向任务的监听器报告进度、成功和失败。
 * 主下载源失败（网络错误、返回的内容类型在黑名单中、防劫持校验不通过）时依次改用任务添加的其他下载源。
 */
public class DownloadManager {

	private static final String TAG = "DownloadManager";

	/** 创建或启动成功 */
	public static final int RESULT_OK = 10000;
	public static final int RESULT_INVALID_PARAM = 10001;
	public static final int RESULT_NO_TASK = 10002;
	/** 同一文件的任务已经存在 */
	public static final int RESULT_TASK_EXISTS = 10003;

	/** 下载失败：网络或 HTTP 错误 */
	public static final int ERROR_NETWORK = 40000;
	/** 下载失败：返回的内容类型在黑名单中 */
	public static final int ERROR_CONTENT_TYPE = 40001;
	/** 下载失败：防劫持校验不通过 */
	public static final int ERROR_VERIFY = 40002;

	private static DownloadManager instance;

	/** 创建后尚未结束的任务 */
	private final Map<Long, Task> tasks = new HashMap<Long, Task>();

	/**
	 * Incremented for every valid createTask, including calls that find an existing task, so ids
	 * start at 1 and are not handed out twice.
	 */
	private long lastTaskId = 0;

	private static class Task {
		final long id;
		final TaskParam param;
		final File file;
		DownloadListener listener;
		int state;
		List<String> contentTypeBlacklist;
		final List<String> serverUrls = new ArrayList<String>();

		Task(long id, TaskParam param) {
			this.id = id;
			this.param = param;
			this.file = new File(param.mFilePath, param.mFileName);
		}
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * @param taskIdInfo 带回新任务的 id，任务已存在时带回已有任务的 id
	 * @return 10000 创建成功，10003 同一文件的任务已存在，10001 参数错误
	 */
	public synchronized int createTask(TaskParam param, GetTaskId taskIdInfo) {
		if (param == null || StringUtil.isEmpty(param.mUrl) || StringUtil.isEmpty(param.mFileName)) {
			return RESULT_INVALID_PARAM;
		}
		// The duplicate scan covers only unfinished tasks, because runTask removes a task once it
		// ends.
		Task task = new Task(++lastTaskId, param);
		for (Task existing : tasks.values()) {
			if (existing.file.equals(task.file)) {
				taskIdInfo.setTaskId(existing.id);
				return RESULT_TASK_EXISTS;
			}
		}
		tasks.put(task.id, task);
		taskIdInfo.setTaskId(task.id);
		return RESULT_OK;
	}

	public synchronized void setTaskListener(long taskId, DownloadListener listener) {
		Task task = tasks.get(taskId);
		if (task != null) {
			task.listener = listener;
		}
	}

	public synchronized void setTaskState(long taskId, int state) {
		Task task = tasks.get(taskId);
		if (task != null) {
			task.state = state;
		}
	}

	/**
	 * 返回的内容类型在列表中时，视为被劫持，不保存该下载源的内容
	 */
	public synchronized void setContentTypeBlacklist(long taskId, ArrayList<String> contentTypes) {
		Task task = tasks.get(taskId);
		if (task != null) {
			task.contentTypeBlacklist = contentTypes;
		}
	}

	/**
	 * 添加下载源，任务开始后也可添加
	 */
	public synchronized void addServerResource(long taskId, ServerResourceParam resource) {
		Task task = tasks.get(taskId);
		if (task != null) {
			task.serverUrls.add(resource.mUrl);
		}
	}

	/**
	 * 在后台线程开始下载
	 * @return 10000 已启动，10002 任务不存在
	 */
	public synchronized int startTask(long taskId) {
		final Task task = tasks.get(taskId);
		if (task == null) {
			return RESULT_NO_TASK;
		}
		new Thread("download-" + taskId) {
			@Override
			public void run() {
				runTask(task);
			}
		}.start();
		return RESULT_OK;
	}

	private void runTask(Task task) {
		int result = download(task, task.param.mUrl);
		String url;
		// Example: the main URL fails with 40000, then serverUrls[0] fails with 40002 and
		// serverUrls[1] succeeds, so the loop stops there. If every source fails, onFail receives
		// the last source's code.
		for (int i = 0; result != 0 && (url = getServerUrl(task, i)) != null; i++) {
			SdkLogger.debug(TAG, "runTask", "改用下载源:" + url);
			result = download(task, url);
		}
		DownloadListener listener;
		synchronized (this) {
			// Removal and the listener read share the lock, so once this runs a createTask for the
			// same file is accepted.
			tasks.remove(task.id);
			listener = task.listener;
		}
		if (result != 0) {
			task.file.delete();
		}
		SdkLogger.debug(TAG, "runTask", "task:" + task.id + " state:" + task.state + " result:" + result);
		// Callbacks run on the download thread, outside the lock. Without a listener the outcome
		// is only logged.
		if (listener == null) {
			return;
		}
		if (result == 0) {
			listener.onSuccess(task.id, task.file.getAbsolutePath());
		} else {
			listener.onFail(task.id, result);
		}
	}

	/**
	 * Locked read because addServerResource can append to the same list while the download thread
	 * walks it by index.
	 */
	private synchronized String getServerUrl(Task task, int index) {
		return index < task.serverUrls.size() ? task.serverUrls.get(index) : null;
	}

	/**
	 * @return 0 成功，否则为失败码
	 */
	private int download(Task task, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SdkLogger.error(TAG, "download", url + " HTTP " + conn.getResponseCode());
				return ERROR_NETWORK;
			}
			if (isBlacklisted(task.contentTypeBlacklist, conn.getContentType())) {
				SdkLogger.error(TAG, "download", url + " 内容类型在黑名单中:" + conn.getContentType());
				return ERROR_CONTENT_TYPE;
			}
			// Gives -1 when the server sends no length, which turns off progress reporting for
			// this attempt.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(task.file);
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Reports only when the whole percentage changes. Example: with a total of
				// 1,000,000, the first 8192 bytes give 819200/1000000 = 0, which differs from the
				// initial -1, so 0 is reported; the next report is 1, once 10000 bytes have
				// passed.
				if (total > 0 && done * 100 / total != percent && task.listener != null) {
					percent = (int) (done * 100 / total);
					task.listener.onProgress(task.id, percent);
				}
			}
			// Closed before verification so every written byte is in the file that verify reads.
			out.close();
			TaskParamExtra extra = task.param.mParamExtra;
			if (extra != null && !verify(task.file, extra)) {
				SdkLogger.error(TAG, "download", url + " 防劫持校验不通过");
				return ERROR_VERIFY;
			}
			return 0;
		} catch (IOException e) {
			SdkLogger.error(TAG, "download", url + " 下载失败:" + e);
			return ERROR_NETWORK;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static boolean isBlacklisted(List<String> blacklist, String contentType) {
		if (blacklist == null || contentType == null) {
			return false;
		}
		// Only the media type before any parameters is compared, ignoring case: "text/html;
		// charset=utf-8" matches a blacklist entry " TEXT/HTML ".
		String type = contentType.split(";")[0].trim();
		for (String item : blacklist) {
			if (item.trim().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 校验文件大小、头部 hashSize KB 的 MD5 和尾部 hashSize KB 的 CRC32（十六进制）
	 */
	private static boolean verify(File file, TaskParamExtra extra) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			long length = raf.length();
			// Example: hashSize 4 and a 10000-byte file give head bytes 0–4095 and tail bytes
			// 5904–9999. A file shorter than the window uses the whole file for both.
			byte[] head = new byte[(int) Math.min(length, extra.hashSize * 1024L)];
			byte[] tail = new byte[head.length];
			raf.readFully(head);
			raf.seek(length - tail.length);
			raf.readFully(tail);
			CRC32 crc = new CRC32();
			crc.update(tail);
			// All three checks must match. The CRC is compared in the form Long.toHexString writes
			// it: lowercase hex without leading zeros.
			return length == extra.fileSize
					&& StringUtil.isEqual(extra.headMd5, StreamUtil.digest(new ByteArrayInputStream(head)))
					&& StringUtil.isEqual(extra.tailCrc, Long.toHexString(crc.getValue()));
		} finally {
			raf.close();
		}
	}
}
