/*
 * Stand-in: a small replacement of the outside download library's parameter classes
 * (cn.uc.downloadlib.parameter), which can't be had. Only the members the SDK uses.
 */
package cn.uc.downloadlib.parameter;

public class Constant {

	/**
	 * 下载源的类型
	 */
	public static class ResourceType {
		public static final int RES_TYPE_HTTPS = 1;
	}
}
