/*
 * Runs SDK initialization: it writes the game parameters into SdkGlobals, applies local system
 * config synchronously, then loads server config on a worker thread. call always returns status 0
 * at once. The real outcome reaches the game later through the listener, posted by MiscApi.answer:
 * 0 when either source gave a usable config, otherwise -2.
 */
package cn.uc.gamesdk.core.api;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.account.LoginManager;
import cn.uc.gamesdk.core.config.SystemConfigController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.SdkGlobals;
import cn.uc.gamesdk.lib.log.SdkLogger;
import cn.uc.gamesdk.lib.model.GameParams;

/**
 * 初始化指令 InitSdk：保存游戏参数，先应用本地（下载的或随包的）系统配置，再在后台向服务器取系统配置，
 * 完成后回调游戏：0 初始化成功，-2 本地和服务器都没有可用的配置。Bundle 的键：
 * <br/>gameId：游戏 id（int）
 * <br/>channel：渠道，如 ALIYUN、PJ、SG，没有时为空串
 * <br/>enableUserChange：是否允许切换账号（boolean）
 * <br/>debug：是否使用调试配置（boolean）
 */
public class InitApi implements ICall {

	private static final String TAG = "InitApi";

	@Override
	public Bundle call(Commands operationCode, Bundle bundle, Activity activity, final UCCallbackListener<?> listener) {
		SdkLogger.debug(TAG, "call", operationCode.toString());
		int gameId = bundle.getInt("gameId");
		SdkGlobals.gameParams = new GameParams(gameId, new GameParams.FeatureSwitch(bundle.getBoolean("enableUserChange")));
		SdkGlobals.gameId = gameId;
		// pid is set to the same value as gameId.
		SdkGlobals.pid = gameId;
		// A missing channel becomes the empty string, never null.
		SdkGlobals.channel = bundle.getString("channel", "");
		SdkGlobals.debug = bundle.getBoolean("debug");

		// Local config is applied first, so sdkEnabled already reflects it when the server load
		// fails.
		SystemConfigController.readSystemConfigFromLocal();
		// The network load runs off the caller's thread, so the game thread is not blocked.
		new Thread("InitSdk") {
			@Override
			public void run() {
				boolean loaded = SystemConfigController.loadSystemConfig();
				// 服务器不可用时，已应用的本地配置也能让 SDK 工作
				LoginManager.sdkReady = loaded || SdkGlobals.sdkEnabled;
				SdkLogger.info(TAG, "run", "systemConfig loaded:" + loaded + ", sdkReady:" + LoginManager.sdkReady);
				if (LoginManager.sdkReady) {
					MiscApi.answer(listener, 0, "初始化成功");
				} else {
					MiscApi.answer(listener, -2, "初始化失败，没有可用的系统配置");
				}
			}
		}.start();
		return MiscApi.result(0, null);
	}
}
