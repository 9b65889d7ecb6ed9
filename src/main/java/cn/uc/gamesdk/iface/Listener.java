/*
 * Non-instantiable holder for SdkCallbackListener, a callback that takes an event type and data
 * and returns a typed result.
 */
package cn.uc.gamesdk.iface;

/**
 * SDK 与宿主之间的监听器类型。
 */
public final class Listener {

	private Listener() {
	}

	/**
	 * 带类型的事件回调。
	 * @param <R> 返回值类型
	 * @param <D> 数据类型
	 */
	public interface SdkCallbackListener<R, D> {

		/**
		 * @param type 事件类型
		 * @param data 事件数据
		 * @return 处理结果
		 */
		R callback(int type, D data);
	}
}
