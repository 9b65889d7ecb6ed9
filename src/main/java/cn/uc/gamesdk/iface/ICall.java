package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * 一个接口指令的实现，由分发器按指令创建后调用。
 */
public interface ICall {

	/**
	 * @param operationCode 指令
	 * @param bundle 参数
	 * @param activity 游戏当前的 Activity
	 * @param listener 游戏的回调
	 * @return 结果
	 */
	Bundle call(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener);
}
