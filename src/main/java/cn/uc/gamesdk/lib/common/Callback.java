package cn.uc.gamesdk.lib.common;

/**
 * SDK 通用的异步结果回调：结果码加数据。
 * @param <T> 数据类型
 */
public interface Callback<T> {

	/**
	 * @param code 结果码
	 * @param data 结果数据
	 */
	void callback(Integer code, T data);
}
