package cn.uc.gamesdk;

/**
 * 游戏传入的回调监听器：SDK 以状态码和结果数据回调游戏。
 * @param <T> 结果数据类型
 */
public interface UCCallbackListener<T> {

	/**
	 * @param statusCode 状态码
	 * @param data 结果数据
	 */
	void callback(int statusCode, T data);
}
