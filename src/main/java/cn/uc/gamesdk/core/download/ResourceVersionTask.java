/*
 * Checks the server for a game resource package version and downloads what it returns.
 * startDownload records the file currently installed and the target version, then hands off to
 * VersionCheckTask.start. checkVersion is this class's override that fills the CheckResult: it
 * posts "pack.url.get" with the current and target versions, then copies the update type, URL,
 * target file and anti-hijack info from the reply. When a success arrives with no file path, the
 * existing target file's path is reported instead.
 */
package cn.uc.gamesdk.core.download;

import cn.uc.downloadlib.parameter.TaskParamExtra;
import cn.uc.gamesdk.core.container.LoadingDialog;
import cn.uc.gamesdk.core.updategame.UpdateResourceInfo;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.net.ApiClient;
import cn.uc.gamesdk.lib.net.HttpResponse;
import cn.uc.gamesdk.lib.util.device.DeviceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ResourceVersionTask
 *
 * @description 游戏资源包的检查下载任务
 *
 */
public class ResourceVersionTask extends VersionCheckTask
{

	private static final int VERSION_TYPE = 1;

	/**
	 * 当前检查的文件,可行的话优化为只传原始包路径
	 */
	private File targetFile;
	
	/**
	 * 目标APK文件的版本号,可行的话优化为只传原始包路径
	 */
	private int destVer = -1;
	
	/**
	 * 解析增量更新数据
	 * @param resObj
	 * @return
	 */
	private UpdateResourceInfo parseUpdateInfo(JSONObject resObj){
		// Returns info only when headMd5, tailCrc, size and httpsUrl are all present; any one
		// missing gives null, so the download runs without anti-hijack extras. For example, a
		// reply with size 2048 but no httpsUrl yields null.
		if(resObj == null){
			return null;
		}
		
		String headMd5 = resObj.optString("headMd5",null);
		if(headMd5 == null){
			return null;
		}
		
		String tailCrc  = resObj.optString("tailCrc",null);
		if(tailCrc == null){
			return null;
		}
		
		long fileSize = resObj.optLong("size", -1);
		if(fileSize == -1){
			return null;
		}
		
		String hijackUrl = resObj.optString("httpsUrl",null);
		if(hijackUrl == null){
			return null;
		}
		
		TaskParamExtra paramExtra = new TaskParamExtra();
		paramExtra.headMd5 = headMd5;
		paramExtra.tailCrc = tailCrc;
		paramExtra.fileSize = fileSize;
		
		return new UpdateResourceInfo(paramExtra,hijackUrl);
	}
	
	/**
	 * 组织增量更新所需参数
	 * @param isCheckAll:是否在增量更新接口执行失败时继续拉取整包下载地址
	 * @return
	 */
	private JSONObject buildCheckVersionParams(boolean isCheckAll){
		JSONObject data = new JSONObject();
		
		JSONObject info = new JSONObject();
		
		try
		{
			// currVer is omitted when the target file is missing or its version code cannot be
			// read (-1).
			if(targetFile != null && targetFile.exists())
			{
				int currVerCode = DeviceUtil.getApkVersionCode(targetFile.getAbsolutePath());
				if(currVerCode != -1)
				{
					info.put("currVer", "" + currVerCode);
				}
			}
			
			// destVer starts at -1 and is sent only when positive.
			if(destVer > 0)
			{
				info.put("destVer", "" + destVer);
			}
			
			data.put("type", 2);
			if(isCheckAll)
			{
				// "isAll" is sent only when isCheckAll is true, asking the server to fall back to
				// a full-package URL.
				data.put("isAll", 1);
			}
			data.put("info", info);
			return data;
		}
		catch (JSONException e)
		{
			// On a JSON error the partly built object is still returned.
			SdkLogger.error(TAG, "getCheckVersionReqDataParam", "组织参数除错");
		}
		return data;
	}

	/**
	 * 开始下载游戏资源
	 * @param folderPath
	 * @param fileName 文件名称
	 * @param destVer 目标apk的版本号,可行的话优化为只传原始包路径
	 * @return
	 */
	public long startDownload(final File targetFile,String folderPath,String fileName,int destVer)
	{
		SdkLogger.debug(TAG, "start", "folder:" + folderPath + " fileName:" + fileName+" destVer:"+destVer);
		this.destVer = destVer;
		this.targetFile = targetFile;
		return super.start(folderPath, fileName);
	}

	/**
	 * 游戏资源版本检查
	 * @return 
	 */
	@Override
	protected boolean checkVersion(VersionCheckTask.CheckResult checkResult, boolean isAll)
	{
		boolean checkSuc = false;
		SdkLogger.debug(TAG, "checkVersion", "isAll:" + isAll);
		
		String service = "pack.url.get";
		
		JSONObject data = buildCheckVersionParams(isAll);
		if(data == null){
			SdkLogger.error(TAG, "checkVersion", "请求参数的data为空");
			return false;
		}
		
		if(showLoading)
        {
            LoadingDialog.show(SdkGlobals.context);
        }
		
		HttpResponse loadingResult = ApiClient.request(null, service, data
				.toString(), "core_4.1.4");
		if(showLoading)
		{
			LoadingDialog.dismiss();
		}
		
		// A successful reply with no data still counts as success, leaving checkResult unchanged.
		if(loadingResult != null && loadingResult.isSuccess()){
			JSONObject resData  = loadingResult.getData();
			
			if(resData != null){
				// optInt gives 0 and optString gives "" when these fields are missing.
				checkResult.downloadType = resData.optInt("updType");
				checkResult.url = resData.optString("url");
				checkResult.targetFile = targetFile;
				checkResult.updateInfo = parseUpdateInfo(resData);
			}
			
			SdkLogger.debug(TAG, "checkVersion", "downloadType:"+checkResult.downloadType+" url:"+checkResult.url);
			checkSuc = true;
		}else{
			SdkLogger.error(TAG, "checkVersion", "资源APK版本检查失败");
		}
		
		return checkSuc;
	}
	
	@Override
	public void onSuccess(long taskId, String filePath)
	{
		// A null path with a listener and target file reports the existing target file as the
		// result. Every other case goes through the normal forwarding.
		if(filePath == null && listener!=null && targetFile != null)
		{
			listener.onSuccess(taskId, targetFile.getAbsolutePath());
		}
		else
		{
			super.onSuccess(taskId, filePath);
		}
	}
}
