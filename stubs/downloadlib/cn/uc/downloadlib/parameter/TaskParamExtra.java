/*
 * Stand-in: a small replacement of the outside download library's parameter classes
 * (cn.uc.downloadlib.parameter), which can't be had. Only the members the SDK uses.
 */
package cn.uc.downloadlib.parameter;

/**
 * 防劫持校验信息：文件大小，头部 hashSize KB 的 MD5，尾部 hashSize KB 的 CRC32
 */
public class TaskParamExtra {
	public long fileSize;
	public String headMd5;
	public String tailCrc;
	public int hashSize;
	public int contentType;
	public int gameId;
	public String downloadId;
}
