package cn.uc.gamesdk.iface;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * SDK 的宿主 Activity 实现此接口，把生命周期、按键等事件转给 SDK。
 */
public interface IActivityControl {

	/**
	 * @param listener 接收 Activity 事件的监听器
	 */
	void setListener(SdkCallbackListener<Boolean, Bundle> listener);
}
