/*
 * Stand-in: a small replacement of the outside download library's parameter classes
 * (cn.uc.downloadlib.parameter), which can't be had. Only the members the SDK uses.
 */
package cn.uc.downloadlib.parameter;

/**
 * 任务的另一个下载源
 */
public class ServerResourceParam {
	public String mUrl;
	/** {@link Constant.ResourceType} */
	public int mResType;
}
