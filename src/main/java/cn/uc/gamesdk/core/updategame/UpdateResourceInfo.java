/*
 * Immutable pair: the download task's extra verification parameters and the https address for the
 * resource package.
 */
package cn.uc.gamesdk.core.updategame;

import cn.uc.downloadlib.parameter.TaskParamExtra;

/**
 * 资源包下载的防劫持信息：校验参数与 https 下载地址
 */
public class UpdateResourceInfo {

	public final TaskParamExtra paramExtra;

	public final String httpsUrl;

	public UpdateResourceInfo(TaskParamExtra paramExtra, String httpsUrl) {
		this.paramExtra = paramExtra;
		this.httpsUrl = httpsUrl;
	}
}
