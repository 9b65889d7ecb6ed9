/*
 * Stand-in: a small replacement of the outside download library's parameter classes
 * (cn.uc.downloadlib.parameter), which can't be had. Only the members the SDK uses.
 */
package cn.uc.downloadlib.parameter;

/**
 * 一个下载任务的参数：下载地址、保存的文件夹与文件名、防劫持信息
 */
public class TaskParam {
	public String mUrl;
	/** 保存的文件夹，以分隔符结尾 */
	public String mFilePath;
	public String mFileName;
	public TaskParamExtra mParamExtra;

	public void setParamExtra(TaskParamExtra paramExtra) {
		mParamExtra = paramExtra;
	}
}
