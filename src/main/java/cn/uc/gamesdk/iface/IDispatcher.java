/*
 * Two-step contract. register supplies the context, a version string, the SDK callback and the map
 * of dispatchers by command. invoke then runs one command with its bundle, the current Activity
 * and the game callback.
 */
package cn.uc.gamesdk.iface;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * 模块分发器：宿主先调用 register，再为每个指令调用 invoke。
 */
public interface IDispatcher {

	void register(Context context, String ve, SdkCallbackListener<Bundle, Bundle> callbackListener,
			HashMap<Commands, IDispatcher> dispatchers);

	Bundle invoke(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener);
}
