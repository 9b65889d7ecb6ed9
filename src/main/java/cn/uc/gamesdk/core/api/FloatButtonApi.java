/*
 * Handles the floating-button commands and answers each with a status Bundle. Create attaches the
 * button to the caller's Activity and starts a background fetch of the float menu config. Show and
 * Destroy act on that same static FloatWidget.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.config.SystemConfigController;
import cn.uc.gamesdk.core.floater.FloatWidget;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.log.SdkLogger;

/**
 * 悬浮按钮指令：CreateFloatButton 在游戏传入的 Activity 上创建按钮并取悬浮菜单的实时配置，点击菜单项
 * 打开以该项 key 为业务码的页面；ShowFloatButton 显示或隐藏；DestroyFloatButton 移除。
 * 返回的 Bundle 中 status 为 0。Bundle 的键：
 * <br/>visible：ShowFloatButton 时是否显示（boolean，缺省为 true）
 */
public class FloatButtonApi implements ICall {

	private static final String TAG = "FloatButtonApi";

	@Override
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		switch (operationCode) {
			case CreateFloatButton:
				// Starts the background fetch of the float menu config before the button is
				// created.
				SystemConfigController.asyncGetFloatMenuConfig(1);
				FloatWidget.create(activity, new Callback<String>() {
					@Override
					public void callback(Integer code, String key) {
						MiscApi.openPage(key, null);
					}
				});
				break;
			case ShowFloatButton:
				// A missing visible key counts as true, so a bare ShowFloatButton shows the
				// button.
				if (bundle.getBoolean("visible", true)) {
					FloatWidget.show();
				} else {
					FloatWidget.hide();
				}
				break;
			case DestroyFloatButton:
				FloatWidget.destroy();
				break;
			default:
				// Unknown commands return status -2 with the command name as msg.
				return MiscApi.result(-2, operationCode.toString());
		}
		return MiscApi.result(0, null);
	}
}
