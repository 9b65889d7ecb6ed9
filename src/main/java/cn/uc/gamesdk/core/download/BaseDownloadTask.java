/*
 * Runs one download through DownloadManager and relays its events to an optional outside listener.
 * start checks the URL, then prepareFiles and canRWFile set up the target folder and file name. It
 * builds a TaskParam, adds anti-hijack extras when a switch and resource info allow it, and
 * creates the task. On a successful create it applies any content-type blacklist matching the URL,
 * registers itself as the task listener, starts the task, marks its state and adds the https URL.
 * Subclasses change the task state through setTaskState and change success handling through
 * onSuccess.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.parameter.GetTaskId;
import cn.uc.downloadlib.parameter.ServerResourceParam;
import cn.uc.downloadlib.parameter.TaskParam;
import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.gamesdk.core.updategame.UpdateResourceInfo;
import cn.uc.gamesdk.lib.collection.SwitchStore;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.prefs.PreferenceStore;
import cn.uc.gamesdk.lib.util.BrowserUtil;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.UrlUtil;
import cn.uc.gamesdk.lib.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName BaseDownloadTask
 * 
 * @description 基础下载任务
 * 
 */
public class BaseDownloadTask implements DownloadListener {
	/**
	 * This uses the runtime class name, so logs from subclasses carry the subclass's name.
	 */
	protected final String TAG = getClass().getSimpleName();
	
	/**
	 * 第三方监听器
	 */
	protected DownloadListener listener;
	
	/**
	 * SD卡中文件夹的路径
	 */
	private String folderPath;
	/**
	 * 文件名称
	 */
	private String fileName;
	/**
	 * 下载地址
	 */
	private String url;
	
	/**
	 * This is set only through setResourceInfo. When it is null, no anti-hijack extras and no
	 * https URL are applied.
	 */
	private UpdateResourceInfo resourceInfo;
	
	/**
	 * 处理创建下载任务结果
	 * @param createResult
	 */
	private void dispatchCreateResult(final int createResult,long taskId,TaskParam param) {
		SdkLogger.debug(TAG, "dispatchCreateResult", "createResult:"
				+ DownloadResultText.getInstance().getCreateResultText(createResult));
		//返回值处理
		switch (createResult) {
		// On RESULT_OK: the blacklist is set before the task starts, and the https URL is added after
		// it starts. On RESULT_TASK_EXISTS the existing task is left alone and no callback fires.
		// Any other code goes to onFail with the task id.
		case DownloadManager.RESULT_OK:
			setContentTypeBlacklist(taskId);
			//2, 启动下载任务
			handleCreateTask(param, taskId);
			// setTaskState is the subclass hook here: this class passes 101 and PatchDownloadTask
			// passes 102.
			setTaskState(taskId);
			applyHttpsUrl(taskId);
			break;
		case DownloadManager.RESULT_TASK_EXISTS:
			SdkLogger.debug(TAG, "dispatchCreateResult", "下载任务已经存在");
			break;
		default:
			// 创建任务失败直接回调onFail方法
			onFail(taskId,
					createResult);
			break;
		}
	}
	
	/**
	 * 获取及设置防劫持参数
	 * @param param
	 */
	private void setAntiHijackIfNeed(TaskParam param){
		boolean isOpen = SwitchStore.isEnabled("antiHijackSwitch");
		SdkLogger.debug(TAG, "setAntiHijackIfNeed", "防劫持下载开关:" + (isOpen?"开启":"关闭"));
		// Anti-hijack needs both the "antiHijackSwitch" switch and resource info; otherwise the
		// download goes ahead without the extras.
		if(!isOpen || resourceInfo == null){
			return;
		}

		// 如果开关开启则设置防劫持参数，否则不设置，也能下载，只是代码里把防劫持去掉
		TaskParamExtra paramExtra = resourceInfo.paramExtra;

		if(paramExtra != null){
			// These writes change resourceInfo.paramExtra itself, which is the same object handed
			// to the task, so the values stay on the resource info too.
			paramExtra.hashSize = 10 ;
			paramExtra.gameId = SdkGlobals.gameParams.getGameId();
			param.setParamExtra(paramExtra);
			
			SdkLogger.debug(TAG, "setAntiHijackIfNeed", "设置防劫持信息"
					+"fileSize:"+paramExtra.fileSize
					+" headMd5:"+paramExtra.headMd5
					+" tailCrc:"+paramExtra.tailCrc
					+" contentType:"+paramExtra.contentType
					+" downloadId:"+paramExtra.downloadId
					+" gameId:"+paramExtra.gameId
					+" hashSize:"+paramExtra.hashSize);
		}
	}
	
	/**
	 * 注册监听并启动下载任务
	 * @param param
	 */
	private void handleCreateTask(TaskParam param,long taskId) {
		DownloadManager manager = DownloadManager
				.getInstance();
		// The listener is registered before startTask, so events from the task come back to this
		// object and its overrides.
		manager.setTaskListener(taskId,
				this);
		int startResult = manager.startTask(taskId);
		if (startResult == DownloadManager.RESULT_OK) {
			onStart(taskId);
		} else {
			// 下载失败直接回调onFail方法
			onFail(taskId, startResult);
		}
	}
	
	/**
	 * 设置黑名单:每次点击下载时要根据下发的黑名单列表计算是否有符合的,有就设置
	 * @param taskId
	 */
	private void setContentTypeBlacklist(long taskId) {
		// The preference holds a JSON object whose keys are regexes for the download URL and whose
		// values are JSON arrays of content types. Example: {".*\\.apk": ["text/html"]} matches a
		// URL ending in ".apk", and ["text/html"] is set for the task. A missing, unparsable or
		// unmatched entry sets nothing.
		JSONObject blacklistObj = null;
		
		ArrayList<String> list = null;
		
		String originStr = PreferenceStore
				.getInstance().getString("downloadContentTypeBlackList");

		if (originStr != null) {
			try {
				blacklistObj = new JSONObject(originStr);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}else{
			return ;
		}

		if (blacklistObj != null) {
			Iterator<String> keys = blacklistObj.keys();
			String hostType = null;
			while(keys.hasNext()){
				String host = keys.next();
				if(host == null){
					continue;
				}
				
				// matchesPattern needs a full match of this.url, and an empty key matches any URL.
				// The first matching key in iteration order is used.
				if(matchesPattern(url, host)){
					hostType = blacklistObj.optString(host, null);
					break;
				}
			}
			
			if(StringUtil.isEmpty(hostType)){
				SdkLogger.debug(TAG, "setContentTypeBlacklist", "没有匹配的黑名单,不做设置");
				return;
			}
			
			JSONArray array = null;
			try {
				array = new JSONArray(hostType);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (array != null) {
				list = new ArrayList<String>();
				for (int i = 0; i < array.length(); ++i) {
					final String type = array.optString(i);
					if (type != null) {
						list.add(type);
					}
				}
			}

			// An empty type array is treated the same as no match.
			if (list != null && list.size() != 0) {
				DownloadManager.getInstance().setContentTypeBlacklist(taskId, list);
			}
		}

	}
	
	/**
	 * 判断文件夹是否可写
	 * @return
	 */
	private boolean canRWFile(String folderPath,String url)
	{
		// Returns true only when folderPath is non-empty, the folder exists or can be created, and
		// it is writable.
		boolean canRW = false;
		
		if(StringUtil.isNotEmpty(folderPath))
		{
			File file = new File(folderPath);
			
			//1,判断文件夹是否存在并且能创建
			if(!file.exists() && !file.mkdirs()) {
				SdkLogger.error(TAG, "canRWFile", "文件夹不存在并且创建失败");
			}else{
				canRW = file.canWrite();
			}
		}

		SdkLogger.debug(TAG, "canRWFile", "result:" + canRW);
		return canRW;
	}
	
	/**
	 * 准备文件
	 * @param folderPath
	 * @param fileName
	 * @param url
	 * @return
	 */
	private boolean prepareFiles(String folderPath,String fileName,String url)
	{
		// Sets this.folderPath and this.fileName as side effects, and start uses them right after.
		// With no SD card it reports onFail(-100, 20000) itself and returns false.
		boolean prepareResult = true;
		//SD卡无效直接返回失败
		if(!BrowserUtil.isSdCardAvailable())
		{
			ToastUtil.show("未发现SD卡");
			//创建失败直接回调onFail方法
			onFail(-100L, 20000);
			prepareResult = false;
		}
		else
		{
			// A null folder falls back to DownloadConstants.DEFAULT_FOLDER.
			this.folderPath = folderPath == null ? DownloadConstants.DEFAULT_FOLDER
					: folderPath;
			// When the given name is the DownloadConstants.DEFAULT_FILE_NAME constant itself, the
			// file name is taken from the URL instead.
			this.fileName = fileName == DownloadConstants.DEFAULT_FILE_NAME ? UrlUtil
					.getFileName(url) : fileName;

			// 删除空文件，以免影响http续传
			File tempFile = new File(this.folderPath, this.fileName);
			if (tempFile.exists()&&tempFile.length() == 0) {
				tempFile.delete();
			}

			File folder = new File(this.folderPath);
			if (!folder.exists()&&!folder.mkdirs()) {
				prepareResult = false;
			}
			
		}
		return prepareResult;
	}
	
	
	/**
	 * 设置防劫持的https下载地址
	 */
	private void applyHttpsUrl(long taskId){
		SdkLogger.debug(TAG, "setAntiHijackIfNeed", "");
		
		// The https address is added as an extra server resource of an already started task.
		// Without it, the task downloads from the original URL only.
		if(resourceInfo == null || resourceInfo.httpsUrl == null){
			return ;
		}
		
		SdkLogger.debug(TAG, "setAntiHijackIfNeed", " httpsUrl:"+resourceInfo.httpsUrl);
		
		ServerResourceParam serverResParam = new ServerResourceParam();
		serverResParam.mUrl = resourceInfo.httpsUrl;
		serverResParam.mResType = Constant.ResourceType.RES_TYPE_HTTPS;
		DownloadManager.getInstance().addServerResource(taskId, serverResParam);
	}

	/**
	 * 开始下载
	 * 
	 * @param url 下载地址
	 * @param folderPath
	 *            sd卡中保存文件的文件夹的路径
	 * @param fileName
	 *            文件名称
	 * @return 下载任务的taskId
	 */
	public long start(String url, String folderPath, String fileName) {
		// Returns -1 for a null URL without any callback, and -100 when file preparation fails.
		// Otherwise it returns the id from createTask, even when that create failed or the task
		// already existed.
		long taskId = 0;
		
		SdkLogger.debug(TAG, "start", "url:" + url + " folder:" + folderPath + " fileName:" + fileName);
		
		if(url == null){
			return -1;
		}
		
		// Because of the short-circuit, canRWFile runs only after prepareFiles succeeds, and it
		// checks the folder that prepareFiles resolved.
		boolean prepareFiles = prepareFiles(folderPath, fileName, url) && canRWFile(this.folderPath, url);
		// This must be set before dispatchCreateResult, because setContentTypeBlacklist matches
		// against this.url.
		this.url = url;
		
		//文件创建失败直接回调onFail
		if(!prepareFiles){
			SdkLogger.error(TAG, "start", "文件创建失败");
			// File preparation failures report 30000 and return -100 without creating a task.
			// Without an SD card prepareFiles has already reported 20000.
			if (BrowserUtil.isSdCardAvailable()) {
				onFail(-100L, 30000);
			}
			return -100L;
		}
		
		//1, 创建参数
		TaskParam param = new TaskParam();
		// The download library receives the folder with a trailing separator and the file name
		// separately.
		param.mFilePath = this.folderPath + File.separator;
		param.mUrl = url;
		param.mFileName = this.fileName;

		GetTaskId taskIdInfo = new GetTaskId();
		DownloadManager manager = DownloadManager.getInstance();
		
		// Extras must be attached before createTask so the new task carries them.
		setAntiHijackIfNeed(param);
		
		int createResult = manager.createTask(param, taskIdInfo);
		taskId = taskIdInfo.getTaskId();
		
		dispatchCreateResult(createResult,taskId,param);
		
		return taskId;
	}

	/**
	 * 设置任务状态,由子类决定
	 * @param taskId
	 */
	protected void setTaskState(long taskId) {
		// This is a fixed state code for ordinary downloads; subclasses override it to pass
		// another.
		DownloadManager.getInstance().setTaskState(taskId,
				101);
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置下载信息,允许任务持有下载信息
	 * @param info
	 */
	public void setResourceInfo(UpdateResourceInfo info,int mediatype) {
		// Call this before start, or no anti-hijack extras or https URL are applied. mediatype is
		// written into the shared paramExtra.
		this.resourceInfo = info;
		// A null info clears the resource info, so the next start applies no extras and no https
		// URL.
		if(resourceInfo != null && resourceInfo.paramExtra != null){
			resourceInfo.paramExtra.contentType = mediatype;
		}
	}

	/**
	 * 字符串匹配
	 * @param str
	 * @param pattern
	 * @return
	 */
	public boolean matchesPattern(String str, String pattern) {
		// Uses Pattern.matches semantics, so the whole string must match. For example, "a.*"
		// matches "abc" but "b" does not. An invalid regex makes Pattern.compile throw
		// PatternSyntaxException.
		if (str == null || pattern == null) {
			return false;
		} else if (pattern.length() > 0) { // 非空字串匹配
			Pattern reg = Pattern.compile(pattern);
			Matcher mth = reg.matcher(str);
			return mth.matches();
		} else {
			// 空字符串直接匹配
			return true;
		}
	}
	
	/**
	 * 下载异常,参照DownloadListener定义
	 */
	@Override
	public void onFail(long taskId, int exceptionCode) {
		// This and the other callbacks below forward only when a listener is set; without one, the
		// events are dropped.
		if (listener != null)
			listener.onFail(taskId, exceptionCode);
	}
	
	@Override
	public void onProgress(long taskId, int percent) {
		if(listener!=null)
			listener.onProgress(taskId, percent);
	}

	@Override
	public void onStart(long taskId) {
		if(listener!=null)
			listener.onStart(taskId);
		
	}

	@Override
	public void onStop(long taskId) {
		if(listener!=null)
			listener.onStop(taskId);
		
	}

	/**
	 * 下载成功
	 */
	@Override
	public void onSuccess(long taskId, String filePath) {
		if(listener!=null)
			listener.onSuccess(taskId, filePath);
	}
}
