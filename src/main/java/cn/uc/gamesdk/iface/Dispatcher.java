/*
 * Base dispatcher whose register keeps the context and the SDK callback for subclasses. The
 * version string and dispatcher map are not kept, and invoke is left to subclasses.
 */
package cn.uc.gamesdk.iface;

import java.util.HashMap;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * 模块分发器的基类，保存宿主注册时传入的 context 和 SDK 回调。
 */
public abstract class Dispatcher implements IDispatcher {

	protected Context context;

	private SdkCallbackListener<Bundle, Bundle> sdkCallbackListener;

	@Override
	public void register(Context context, String ve, SdkCallbackListener<Bundle, Bundle> callbackListener,
			HashMap<Commands, IDispatcher> dispatchers) {
		// Both fields are overwritten on every register call and are null until the first one.
		this.context = context;
		this.sdkCallbackListener = callbackListener;
	}

	/**
	 * @return 注册时传入的 SDK 回调
	 */
	public SdkCallbackListener<Bundle, Bundle> getSdkCallbackListener() {
		return sdkCallbackListener;
	}
}
